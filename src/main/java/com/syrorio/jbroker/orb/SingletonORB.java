package com.syrorio.jbroker.orb;

/**
 * The singleton ORB (the one ORB.init() without arguments returns): the GlassFish one.
 */
public class SingletonORB extends com.sun.corba.ee.impl.orb.ORBSingleton {
}
