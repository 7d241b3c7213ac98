package com.syrorio.jbroker;

/**
 * The ORB class of client-only tools (org.omg.CORBA.ORBClass in lite mode).
 */
public class ORBLite extends com.syrorio.jbroker.orb.ORB {
}
