package com.syrorio.jbroker.api.activation;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The ORB's activation system: registers server descriptors and starts and stops their JVMs.
 */
public interface ActivationSystem extends Remote {

    void registerServer(ServerDesc desc) throws ActivationException, RemoteException;

    void unregisterServer(String alias) throws ActivationException, RemoteException;

    void startServer(String alias) throws ActivationException, RemoteException;

    void shutdownServer(String alias) throws ActivationException, RemoteException;

    ServerDesc getServerDesc(String alias) throws ActivationException, RemoteException;

    /** Replaces the descriptor registered under desc's alias. */
    void setServerDesc(ServerDesc desc) throws ActivationException, RemoteException;

    String[] getRegisteredServers() throws RemoteException;

    String[] getActiveServers() throws RemoteException;
}
