/*
 * Holds no data; the event's type alone signals a failed connection.
 */
package com.evrirel.takeoutbusiness.event;

public class ConnectFailEvent {

    public ConnectFailEvent() {
    }
}
