package com.zalralia.mclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Start and log in (issue 4). */
public class LoginTest extends AppTestBase {

	@Test
	public void memberLogsInAndTheMainMenuShowsTheServersMenu() {
		ActivityGridMenu menu = logInAsMember();
		List<Map<String, Object>> apps = (List<Map<String, Object>>) menu.getIntent().getSerializableExtra("menuList");
		assertEquals("移动办公", apps.get(0).get("label"));
		assertTrue(menu.getIntent().getBooleanExtra("isApp", false));
	}
}
