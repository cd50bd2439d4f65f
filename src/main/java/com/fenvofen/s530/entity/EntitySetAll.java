/*
 * Nothing is added here; the class inherits everything from EntityParent.
 */
package com.fenvofen.s530.entity;

public class EntitySetAll extends EntityParent {
}
