/*
 * A stand-in for the business server ("MServer"): one area of its operations.
 */
package mserver;

/** An area registers its operations (and plain paths) with the server; MServer.AREAS lists the areas. */
public interface Area {
	void register(Routes routes);
}
