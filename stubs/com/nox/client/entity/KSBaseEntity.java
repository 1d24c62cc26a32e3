package com.nox.client.entity;

import java.io.Serializable;

/**
 * Stand-in for the vendor client library's base of every entity sent to or from its servers.
 */
public class KSBaseEntity implements Serializable {
}
