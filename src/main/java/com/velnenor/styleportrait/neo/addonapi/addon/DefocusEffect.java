/*
 * Instruction with no fields of its own, so it serializes to just its category, "DefocusEffect".
 */
package com.velnenor.styleportrait.neo.addonapi.addon;

public class DefocusEffect extends Instruction {

}
