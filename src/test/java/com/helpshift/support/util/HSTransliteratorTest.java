/*
 * Checks that init and deinit switch isLoaded on and off. After deinit, unidecode must turn null
 * into an empty string and return Zürich unchanged.
 */
package com.helpshift.support.util;

import org.junit.Test;

import static org.junit.Assert.*;

public class HSTransliteratorTest {
    @Test
    public void loadedBetweenInitAndDeinit() {
        HSTransliterator.init();
        assertTrue(HSTransliterator.isLoaded());
        HSTransliterator.deinit();
        assertFalse(HSTransliterator.isLoaded());
        assertEquals("", HSTransliterator.unidecode(null));
        assertEquals("Zürich", HSTransliterator.unidecode("Zürich"));
    }
}
