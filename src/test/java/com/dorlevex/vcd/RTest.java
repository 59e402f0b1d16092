/*
 * Checks the generated class R by reflection: each int constant in R.styleable must index its
 * attribute array at the slot that holds the matching R.attr id, and each array must have one
 * constant per slot. Every other nested type must hold distinct ids in its own block with top byte
 * 0x7f.
 */
package com.dorlevex.vcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.junit.Test;

public class RTest {

    @Test
    public void eachStyleableIndexPicksItsAttributeId() throws Exception {
        Map<String, int[]> arrays = new HashMap<>();
        for (Field field : R.styleable.class.getFields()) {
            if (field.getType() == int[].class) {
                arrays.put(field.getName(), (int[]) field.get(null));
            }
        }
        Map<String, Integer> indexesPerArray = new HashMap<>();
        for (Field field : R.styleable.class.getFields()) {
            if (field.getType() != int.class) {
                continue;
            }
            String name = field.getName();
            String array = null;
            for (String candidate : arrays.keySet()) {
                // Keeps the longest matching prefix, so a name like A_B_c goes to array A_B rather
                // than A when both exist.
                if (name.startsWith(candidate + "_") && (array == null || candidate.length() > array.length())) {
                    array = candidate;
                }
            }
            assertNotNull(name + " names no styleable array", array);
            // The text after the array name and its underscore names the R.attr field.
            String attr = name.substring(array.length() + 1);
            int expected = R.attr.class.getField(attr).getInt(null);
            assertEquals(name, expected, arrays.get(array)[field.getInt(null)]);
            // Counts the constants for each array so the loop below can compare them with the
            // array length.
            indexesPerArray.merge(array, 1, Integer::sum);
        }
        for (Map.Entry<String, int[]> entry : arrays.entrySet()) {
            assertEquals("index constants of " + entry.getKey(),
                    entry.getValue().length, (int) indexesPerArray.getOrDefault(entry.getKey(), 0));
        }
    }

    @Test
    public void idsAreUniqueWithinOneBlockPerType() throws Exception {
        Set<Integer> blocks = new HashSet<>();
        for (Class<?> type : R.class.getClasses()) {
            if (type == R.styleable.class) {
                continue;
            }
            Set<Integer> ids = new HashSet<>();
            Integer block = null;
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertTrue(type.getSimpleName() + "." + field.getName() + " repeats an id", ids.add(id));
                if (block == null) {
                    // The first field fixes the block by masking the low 16 bits, so 0x7f010003
                    // gives 0x7f010000.
                    block = id & 0xffff0000;
                }
                assertEquals(type.getSimpleName() + "." + field.getName(), (int) block, id & 0xffff0000);
            }
            assertNotNull(type.getSimpleName() + " holds no id", block);
            // Shifting the block right by 24 leaves its top byte, which must be 0x7f.
            assertEquals(type.getSimpleName() + " lies outside the app package", 0x7f, block >>> 24);
            assertTrue(type.getSimpleName() + " shares a type block", blocks.add(block));
        }
    }
}
