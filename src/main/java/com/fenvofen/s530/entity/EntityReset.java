/*
 * Adds no members; all it has comes from EntityParent.
 */
package com.fenvofen.s530.entity;

public class EntityReset extends EntityParent {
}
