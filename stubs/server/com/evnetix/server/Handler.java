// Stand-in for one backend endpoint: turns a signed request into a reply (a full envelope map, or the value of "data").
package com.evnetix.server;

@FunctionalInterface
public interface Handler {
    Object handle(Req r) throws Exception;
}
