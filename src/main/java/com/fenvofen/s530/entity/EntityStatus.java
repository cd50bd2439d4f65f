/*
 * Same members as EntitySetData, with nothing added or overridden.
 */
package com.fenvofen.s530.entity;

public class EntityStatus extends EntitySetData {
}
