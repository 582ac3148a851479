/*
 * Empty Otto event; subscribers match it by its class alone.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class CoversUpdatedEvent {
}
