/*
 * Declares no fields or methods beyond those of EntityParent.
 */
package com.fenvofen.s530.entity;

public class EntitySet extends EntityParent {
}
