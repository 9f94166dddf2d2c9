package org.galbetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GUIDGeneratorTest {

	@Test
	void sameTextSameGuidSafeAsFileName() {
		String guid = GUIDGenerator.makeGUID("/home/user/Musique/Été/01 - chanson.mp3");
		assertEquals(guid, GUIDGenerator.makeGUID("/home/user/Musique/Été/01 - chanson.mp3"));
		assertNotEquals(guid, GUIDGenerator.makeGUID("/home/user/Musique/Été/02 - chanson.mp3"));
		assertTrue(guid.matches("[0-9a-f]+"), guid);
	}
}
