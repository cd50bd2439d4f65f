package com.fenvofen.s530.entity;

/**
 * Reply for msg_id 1798; the cam answers with the same figures as 319.
 */
public class EntitySound extends EntityGetData {
}
