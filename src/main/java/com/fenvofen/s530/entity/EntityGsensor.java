/*
 * Declares nothing of its own; every member comes from EntityParent.
 */
package com.fenvofen.s530.entity;

public class EntityGsensor extends EntityParent {
}
