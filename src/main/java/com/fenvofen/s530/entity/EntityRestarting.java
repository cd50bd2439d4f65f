/*
 * An empty subclass; everything it carries is inherited from EntityParent.
 */
package com.fenvofen.s530.entity;

public class EntityRestarting extends EntityParent {
}
