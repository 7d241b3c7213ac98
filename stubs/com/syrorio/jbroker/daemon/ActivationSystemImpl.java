package com.syrorio.jbroker.daemon;

import com.syrorio.jbroker.api.activation.ActivationException;
import com.syrorio.jbroker.api.activation.ActivationSystem;
import com.syrorio.jbroker.api.activation.ServerDesc;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

import javax.rmi.PortableRemoteObject;

/**
 * Stand-in for the ORB's activation system. It keeps the registered ServerDescs in memory and runs
 * each started server as a child java process (its VM flags, class path, main class and arguments),
 * with the output appended to <logdir>/<alias>.log; stopping a server ends that process.
 */
public class ActivationSystemImpl extends PortableRemoteObject implements ActivationSystem {

  private Hashtable _servers = new Hashtable();
  private Hashtable _processes = new Hashtable();

  public ActivationSystemImpl() throws RemoteException {
  }

  public synchronized void registerServer(ServerDesc desc) throws ActivationException {
    if (desc.getAlias() == null || desc.getClassName() == null)
      throw new ActivationException("A server needs an alias and a main class.");
    if (_servers.get(desc.getAlias()) != null)
      throw new ActivationException("Server " + desc.getAlias() + " is already registered.");
    _servers.put(desc.getAlias(), desc);
  }

  public synchronized void unregisterServer(String alias) throws ActivationException {
    getServerDesc(alias);
    _servers.remove(alias);
  }

  public synchronized void startServer(String alias) throws ActivationException {
    ServerDesc desc = getServerDesc(alias);
    if (isRunning(alias))
      throw new ActivationException("Server " + alias + " is already running.");
    Vector cmd = new Vector();
    cmd.addElement(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    add(cmd, desc.getVmFlags());
    if (desc.getClassPath() != null) {
      cmd.addElement("-cp");
      cmd.addElement(String.join(File.pathSeparator, desc.getClassPath()));
    }
    cmd.addElement(desc.getClassName());
    add(cmd, desc.getArgs());
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    if (desc.getLogDir() == null)
      pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
    else
      pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(desc.getLogDir(), alias + ".log")));
    try {
      _processes.put(alias, pb.start());
    }
    catch (Exception e) {
      throw new ActivationException("Server " + alias + " could not be started: " + e.getMessage());
    }
  }

  public synchronized void shutdownServer(String alias) throws ActivationException {
    getServerDesc(alias);
    if (!isRunning(alias))
      throw new ActivationException("Server " + alias + " is not running.");
    stop(alias);
  }

  public synchronized ServerDesc getServerDesc(String alias) throws ActivationException {
    ServerDesc desc = (ServerDesc) _servers.get(alias);
    if (desc == null)
      throw new ActivationException("Server " + alias + " is not registered.");
    return desc;
  }

  public synchronized void setServerDesc(ServerDesc desc) throws ActivationException {
    getServerDesc(desc.getAlias());
    _servers.put(desc.getAlias(), desc);
  }

  public synchronized String[] getRegisteredServers() {
    String[] names = new String[_servers.size()];
    _servers.keySet().toArray(names);
    return names;
  }

  public synchronized String[] getActiveServers() {
    Vector names = new Vector();
    for (Object alias : _processes.keySet().toArray())
      if (isRunning((String) alias)) names.addElement(alias);
    String[] result = new String[names.size()];
    names.copyInto(result);
    return result;
  }

  synchronized void stopAll() {
    for (Object alias : _processes.keySet().toArray())
      stop((String) alias);
  }

  private boolean isRunning(String alias) {
    Process p = (Process) _processes.get(alias);
    return p != null && p.isAlive();
  }

  private void stop(String alias) {
    Process p = (Process) _processes.remove(alias);
    p.destroy();
    try {
      p.waitFor();
    }
    catch (InterruptedException e) {
    }
  }

  private static void add(Vector cmd, String[] list) {
    if (list != null)
      for (int i = 0; i < list.length; i++) cmd.addElement(list[i]);
  }
}
