package evnelia.commlib;

import evnelia.app.UserInterfaceManager;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.commlib.exceptions.PortException;
import evnelia.commlib.exceptions.SensorNotAcceptedException;
import evnelia.front_back_end_communication.SetSensorValues;
import evnelia.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionManager
{

  private static final int GENERAL_PROBE_REGISTER = 0; // register read to check whether a device responds
  private static final int HF_SERIAL_SETTINGS_REGISTER = 1; // register holding the serial settings id of ADC sensors
  private static ConnectionManager instance;
  private Map<ModbusHwInterface, ModbusConnection> modbusConnections;
  private Map<String, ModbusBus> modbusBuses;

  /**
   * Created lazily on the first call, and the same instance is returned from then on.
   */
  public static ConnectionManager getInstance()
  {
    if (instance == null)
      instance = new ConnectionManager();
    return instance;
  }

  public static int defaultReadTimeout = Constants.COMPORT_READ_TIMEOUT_DEFAULT;
  public static int searchReadTimeout = Constants.SEARCH_READ_TIMEOUT;
  public static int searchLowcostPcbReadTimeout = Constants.SEARCH_LOWCOST_PCB_READ_TIMEOUT;
  public static int searchRobustReadTimeout = Constants.SEARCH_ROBUST_READ_TIMEOUT;

  private ConnectionManager()
  {
    // initialize maps
    modbusConnections = new HashMap<>(16);
    modbusBuses = new HashMap<>(8);
  }

  /**
   * Compares the port's current settings with the ones the device reports. bus.port must be a
   * COMPort, otherwise the cast throws.
   */
  public static final AcceptModbusSensorCallback CHECK_SERIAL_SETTINGS_ADC = (ModbusBus bus, int devAddress) ->
  {
    SerialSettings portSS = ((COMPort) bus.port).getSerialSettings();
    // readRegister returns an Object. This cast unboxes it as a Long and then narrows it to int,
    // so any other boxed type throws ClassCastException.
    int ssID = (int) (long) bus.readRegister(devAddress, HF_SERIAL_SETTINGS_REGISTER, Data.Type.UINT16);
    try
    {
      // A settings id that the converter does not recognise throws IllegalArgumentException. It
      // counts as a mismatch, so the sensor is rejected instead of the connect aborting.
      SerialSettings sensorSS = ModbusHwInterface.SerialSettingsConverter.toSerialSettings(ssID);
      return portSS.equals(sensorSS);
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }
  };

  public static final AcceptModbusSensorCallback CHECK_SERIAL_SETTINGS_ADC_PV = (ModbusBus bus, int devAddress) ->
  {
    SerialSettings portSS = ((COMPort) bus.port).getSerialSettings();
    // This is the same check as CHECK_SERIAL_SETTINGS_ADC, but the settings id is read from
    // register 4097.
    int ssID = (int) (long) bus.readRegister(devAddress, ADCHwInterface.PV_SERIAL_SETTINGS_ADDRESS, Data.Type.UINT16);
    try
    {
      SerialSettings sensorSS = ModbusHwInterface.SerialSettingsConverter.toSerialSettings(ssID);
      return portSS.equals(sensorSS);
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }
  };

  public static final AcceptModbusSensorCallback CHECK_SERIAL_SETTINGS_HUKS = (ModbusBus bus, int devAddress) ->
  {
    SerialSettings portSS = ((COMPort) bus.port).getSerialSettings();
    // Registers 1 to 3 hold the baud rate divided by 100, the parity and the stop bits. Data bits
    // are always taken as 8.
    int baudRate = (int) (long) bus.readRegister(devAddress, 1, Data.Type.UINT16);
    int baudParity = (int) (long) bus.readRegister(devAddress, 2, Data.Type.UINT16);
    int baudStopBits = (int) (long) bus.readRegister(devAddress, 3, Data.Type.UINT16);
    // For example, a register value of 96 gives 9600 baud.
    baudRate = baudRate * HuksSensor.BAUD_RATE_SCALING;
    try
    {
      // A combination the constructor refuses is treated as a mismatch, not as an error.
      SerialSettings sensorSS = new SerialSettings(baudRate, 8, baudParity, baudStopBits);
      return portSS.equals(sensorSS);
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }
  };

  public String getSensorType(String busName, int devAddress, int registerAddress) throws CommunicationException
  {
    ModbusBus bus = getModbusBus(busName);
    /**
     * First try to read the registerAddress as STRING_ADC because this method
     * is used to determine what kind of sensor we're dealing with.
     *
     * If this fails then try it as STRING32, for a register of which we know
     * it has exactly 32 bytes (like PRODUCT_MODEL_ADDRESS on HUKS sensors)
     */
    String sensorType = (String) bus.readRegister(devAddress, registerAddress, Data.Type.STRING_ADC);
    // The STRING_ADC read is accepted only if it names a known Sensor.Type. Otherwise the same
    // register is read again as STRING32, and that result is returned without validation.
    // Communication errors from either read propagate.
    try
    {
      Sensor.Type.from(sensorType);
      return sensorType;
    }
    catch (IllegalArgumentException e)   // an unknown sensor type, maybe it's a HUKS sensor with a 32 byte model name
    {
      return (String) bus.readRegister(devAddress, registerAddress, Data.Type.STRING32);
    }
  }

  /**
   * This method determines the type of a sensor based on the default
   * sensor-type-address registers
   *
   * @param busName
   * @param devAddress
   * @return
   * @throws CommunicationException
   */
  public String determineSensorType(String busName, int devAddress) throws CommunicationException
  {
    // Order matters: the first address whose read does not throw wins. If all three reads fail,
    // the result is null.
    int[] allTypeAddresses = { HuksHwInterface.PRODUCT_MODEL_ADDRESS, ADCHwInterface.SENSOR_TYPE_ADDRESS, PVHwInterface.SENSOR_TYPE_ADDRESS };
    for (int typeAddress : allTypeAddresses)
    {
      try
      {
        return getSensorType(busName, devAddress, typeAddress);
      }
      catch (CommunicationException e)
      {
        // keep trying with another sensor-type address
      }
    }
    return null;
  }

  public Map<String, ModbusBus> getModbusBuses()
  {
    return modbusBuses;
  }

  /**
   * This method is the collection of:<br>
   * <ul> <li> Sensor.Type.isKnownSensorType(...) </li> <li> Type.from(...) </li>
   * <li> Type.isKnownEvneliaSensor </li> </ul> like: <code><br>
   * ConnectionManager.canDetermineSensorType( <br>
   * sensorType);</code> it takes notice of the
   * showAllSupportedSensors-boolean.
   *
   * @param suspectedType the suspected sensor type
   * @return true if the suspected type is a known sensor type and, unless the
   * app may show all supported sensors, a known Evnelia sensor.
   */
  public static boolean canDetermineSensorType(String suspectedType) throws CommunicationException
  {

    if (UserInterfaceManager.showAllSupportedSensors)
    {
      return Sensor.Type.isKnownSensorType(suspectedType);
    }
    else if (Sensor.Type.isKnownSensorType(suspectedType))
    {
      Sensor.Type type = Sensor.Type.from(suspectedType);
      return type.isKnownEvneliaSensor();

    }
    else
    {
      return false;
    }
  }

  /**
   * Connect a modbus sensor to the bus.
   *
   * @param busName The name of the bus to which we are trying to connect the sensor,
   * this bus must have been opened.
   * @param devAddress the address the sensor is trying to connect to.
   * @param asType the type of sensor; if null it is read from the sensor.
   * @param acceptCallback sensor that is being accepted.
   * @return a sensor of type "asType".
   * @throws CommunicationException
   */
  public ModbusSensor connectModbusSensor(String busName, int devAddress, String asType, AcceptModbusSensorCallback acceptCallback) throws CommunicationException
  {
    ModbusBus bus = getModbusBus(busName);
    // When no type is given, only the ADC type address is read, not every address that
    // determineSensorType tries.
    if (asType == null)
    {
      /** Determine the type based on the register of type Default **/
      asType = getSensorType(busName, devAddress, ADCHwInterface.SENSOR_TYPE_ADDRESS);
    }
    /** accept callback **/
    if (acceptCallback != null)
    {
      // The callback runs before anything is constructed or registered. A rejection leaves the
      // maps unchanged.
      if (!acceptCallback.shouldAccept(bus, devAddress))
      {
        throw new SensorNotAcceptedException("Sensor not accepted");
      }
    }

    /** read firmware version in case the asType is an Evnelia sensor **/
    Sensor.Type sensorType = Sensor.Type.from(asType);
    // Register 176 is read only for HUKS types. Every other type gets a null firmware version.
    String huksFirmwareVersion = (sensorType.isHuksSensor() ? (String) bus.readRegister(devAddress, HuksHwInterface.FIRMWARE_VERSION_ADDRESS, Data.Type.STRING32) : null);

    /** initialize the sensor of the requested type **/
    ModbusSensor sensor = (ModbusSensor) SensorFactory.constructSensor(asType, huksFirmwareVersion);
    ModbusHwInterface hwi = (ModbusHwInterface) sensor.hwInterface;

    /** Establish a "connection" **/
    ModbusConnection mbc = new ModbusConnection(bus, devAddress, sensor, hwi);
    // Connections are keyed by the hardware interface. A second connect with the same interface
    // replaces the earlier entry.
    modbusConnections.put(hwi, mbc);

    /** let's go and return the sensor **/
    sensor.fireEvent(Sensor.SensorEvent.CONNECTED);

    // set the working mode of non-PV ADC sensors to 3
    if (sensorType.isADCSensor() && !sensorType.isADCPVSensor())
    {
      // The sensor must already be in modbusConnections before this write. disconnectSensor sets
      // the mode back to 1.
      SetSensorValues.setWorkingMode((ADCSensor) mbc.sensor, 3);
    }

    return sensor;

  }

  /**
   * Connect a modbus sensor to the bus.
   *
   * @param busName The name of the bus to which we are trying to connect the sensor,
   * this bus must have been opened.
   * @param devAddress the address the sensor is trying to connect to.
   * @param asType the type of sensor; if null it is read from the sensor.
   * @return a sensor of type "asType".
   * @throws CommunicationException
   */
  public ModbusSensor connectModbusSensor(String busName, int devAddress, String asType) throws CommunicationException
  {
    return connectModbusSensor(busName, devAddress, asType, null);
  }

  /**
   * Disconnect sensor via the hardware interface
   *
   * @param sensor the sensor to be disconnected
   * @param fireDisconnectedEvent if true the Sensor.SensorEvent.DISCONNECTED event is send to the subscribers
   */
  public void disconnectSensor(Sensor sensor, boolean fireDisconnectedEvent)
  {
    // set the working mode of ADC sensors back to 1
    Sensor.Type sensorType = Sensor.Type.from(sensor.getType());
    // PV ADC sensors are also set to 1 here, although connect sets 3 only on non-PV ones. Both
    // branches cast to ADCSensor.
    if (sensorType.isADCSensor() || sensorType.isADCPVSensor())
    {
      SetSensorValues.setWorkingMode((ADCSensor) sensor, Constants.DEFAULT_WORKING_MODE);
    }
    // fire event informing the views that the sensor has been disconnected
    if (fireDisconnectedEvent)
    {
      // The working-mode write and this event both happen while the connection is still in the
      // map. Removal comes last.
      sensor.fireEvent(Sensor.SensorEvent.DISCONNECTED);
    }
    // remove the sensor from the local map.
    modbusConnections.remove(sensor.hwInterface);
  }

  /**
   * Disconnects the sensor and fires the DISCONNECTED event. Also see
   * disconnectSensor(Sensor, boolean).
   *
   * @param sensor the sensor to be disconnected
   */
  public void disconnectSensor(Sensor sensor)
  {
    disconnectSensor(sensor, true);
  }

  /**
   * Move a modbus sensor to another bus. This fires the sensor moved event.
   *
   * @param sensor the sensor to be moved
   * @param toBusName the bus were the sensor goes to.
   * @param toDevAddress the new Bus address of the sensor.
   */
  public void moveModbusSensor(ModbusSensor sensor, String toBusName, int toDevAddress)
  {
    // make sure we use the same hwinterface, it is the key of the connection map
    ModbusBus busAfter = getModbusBus(toBusName);
    // The hardware interface is reused as the key, so put replaces the old entry without a remove.
    // MOVED fires only after the map is updated.
    ModbusConnection mbcAfter = new ModbusConnection(busAfter, toDevAddress, sensor, (ModbusHwInterface) sensor.hwInterface);
    modbusConnections.put(mbcAfter.hwi, mbcAfter);

    sensor.fireEvent(Sensor.SensorEvent.MOVED);

  }

  /**
   * Move a modbus sensor to another address on the same bus. This fires the
   * sensor moved event.
   *
   * @param sensor the sensor to be moved
   * @param toDevAddress the new Bus address of the sensor.
   */
  public void moveModbusSensor(ModbusSensor sensor, int toDevAddress)
  {
    // make sure we use the same hwinterface, it is the key of the connection map
    ModbusConnection mbcBefore = getConnection(sensor);
    ModbusConnection mbcAfter = new ModbusConnection(mbcBefore.bus, toDevAddress, sensor, (ModbusHwInterface) sensor.hwInterface);
    // The key is the same before and after the move, so this remove is followed at once by a put
    // under that key.
    modbusConnections.remove(mbcBefore.hwi);
    modbusConnections.put(mbcAfter.hwi, mbcAfter);

    sensor.fireEvent(Sensor.SensorEvent.MOVED);
  }

  protected ModbusConnection getConnection(ModbusHwInterface hwi)
  {
    return modbusConnections.get(hwi);
  }

  public ModbusConnection getConnection(ModbusSensor s)
  {
    return getConnection((ModbusHwInterface) s.hwInterface);
  }

  /**
   * Check if sensor s seems to be a modbus sensor.
   *
   * @param s
   * @return true if the sensor is a modbus sensor.
   */
  public static boolean isModbusSensor(Sensor s)
  {
    //FIXME: this doesn't do anything yet, assuming its always a modbus sensor.
    return true;

  }

  /**
   * Check if sensor s seems to still be connected. This checks if the device
   * responds by reading register '0'. Note: Is alive does not give any
   * information on if any measurements will be done by the sensor. Thus it does
   * not give any information if the sensor returns correct measurements.
   *
   * @param s a sensor whos connection should be checked
   * @return true if the sensor appears to be alive.
   * @throws CommunicationException on communication malfunction
   */
  public boolean isSensorAlive(Sensor s) throws CommunicationException
  {
    // Locks on the sensor object, so the probe does not interleave with other code that locks the
    // same sensor.
    synchronized (s)
    {
      // The sensor must have a connection registered here, otherwise mbc is null and the next line
      // throws NullPointerException.
      ModbusConnection mbc = getConnection((ModbusSensor) s);
      return mbc.bus.probeDevAddress(mbc.devAddress, GENERAL_PROBE_REGISTER);
    }
  }

  /**
   * Check if sensor appears to be connected to given bus and devAddress. The
   * bus must have been opened.
   *
   * @param busName the name of the bus, e.g. the com port name
   * ("COM4" or "/dev/ttyUSB0").
   * @param devAddress the bus-address of the device
   * @return a boolean representing the sensor is/isn't present
   * @throws CommunicationException
   */
  public boolean isAddressPresent(String busName, int devAddress) throws CommunicationException
  {
    ModbusBus bus = getModbusBus(busName);
    return bus.probeDevAddress(devAddress, GENERAL_PROBE_REGISTER);
  }

  public boolean isAddressConnected(String busName, int devAddress) throws CommunicationException
  {
    // Checks only connections registered here and never talks to the bus. Bus names are compared
    // with equals.
    for (ModbusConnection mbc : this.modbusConnections.values())
    {
      if (mbc.bus.getName().equals(busName) && mbc.devAddress == devAddress)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Open modbus bus via a specific serial port and specific serial settings
   *
   * @param portName The port to be opened, e.g. "COM4" or "/dev/ttyUSB0"
   * @param serialSettings Serial port option settings, e.g. transfer speed,
   * parity.
   * @throws CommunicationException
   */
  public void openModbusBus(String portName, SerialSettings serialSettings) throws CommunicationException
  {
    // Bus names are port names, since modbusBuses is keyed by portName. Opening the same name
    // twice throws here, while the COMPort overload only logs.
    if (!modbusBuses.containsKey(portName))
    { // make sure the map doesn't contain same portname: (equal to busname)
      COMPort comPort = new COMPort("Evnelia Sensor Manager", portName, serialSettings);
      openModbusBus(comPort, serialSettings);
    }
    else
    {
      throw new PortException("Port was opened already. Close port and try again.");
    }
  }

  /**
   * Open a modbus bus on the given com port. Nothing is done if a bus on that
   * port was opened already.
   *
   * @param comPort
   * @param serialSettings , serial port settings that the sensor needs.
   *
   * @throws CommunicationException if opening the port fails
   */
  public void openModbusBus(COMPort comPort, SerialSettings serialSettings) throws CommunicationException
  {
    if (modbusBuses.containsKey(comPort.portName))
    {
      // Port was opened already
      if (UserInterfaceManager.modbusIOVerbose)
      {
        System.out.println("Modbus on port " + comPort.portName + " is already opened");
      }
    }
    else
    {
      // A port that is already open is reused without being reopened.
      if (!comPort.connected)
      {
        if (UserInterfaceManager.modbusIOVerbose)
        {
          System.out.println("Opening Modbus on port " + comPort.portName);
        }
        comPort.open();
      }
      // create the bus
      ModbusBus mb = new ModbusBus(comPort);
      // The bus is registered only after open() succeeds. A failed open leaves no entry.
      modbusBuses.put(comPort.portName, mb);
    }
  }

  public void closeModbusBus(String busName, boolean disconnectSensorsOnBus) throws CommunicationException
  {
    if (disconnectSensorsOnBus)
    {
      // Sensors are disconnected while the port is still open, so their working-mode writes can
      // reach the device.
      disconnectAllSensorsFromBus(busName); // only connections will be closed
    }
    ModbusBus bus = getModbusBus(busName);
    COMPort port = (COMPort) bus.port;
    // If close throws, the bus stays in modbusBuses.
    port.close();
    modbusBuses.remove(busName);
  }

  /**
   * Close a modbus bus that is connected via com port. The bus is specified by
   * it's name. The connections on this bus are closed.
   *
   * @param busName name of the bus that will be closed
   * @throws CommunicationException
   */
  public void closeModbusBus(String busName) throws CommunicationException
  {
    closeModbusBus(busName, true);
  }

  /**
   * List available communication ports
   *
   * @return List of names of available COM ports.
   */
  public List<String> listAvailablePorts()
  {
    return COMPort.listAvailablePorts();
  }

  /**
   * Get a list of ModbusSensors that are connect on given bus.
   *
   * @param busName
   * @return returns a list of sensors connected on "busName". Or empty list.
   */
  public List<Sensor> listSensorsOnBus(String busName)
  {
    List<Sensor> sensorList = new ArrayList<>();
    for (ModbusConnection mbc : listConnectionsOnBus(busName))
    {
      sensorList.add(mbc.sensor);
    }
    return sensorList;
  }

  /**
   * List the modbus connections for a given bus.
   *
   * @param busName the bus we want to find the connected sensors of.
   * @return a list of all ModbusConnections using given bus-name.
   */
  public List<ModbusConnection> listConnectionsOnBus(String busName)
  {
    // An unknown bus gives an empty list instead of the IllegalArgumentException that getModbusBus
    // would throw.
    if (!isModbusBusOpened(busName))
    {
      return new ArrayList<>();
    }

    Bus bus = getModbusBus(busName);
    /**
     * Now when we know the bus variable, we search for all connections with
     * this bus and list the sensors.
     */
    List<ModbusConnection> connectionList = new ArrayList<>();
    for (ModbusConnection mbc : modbusConnections.values())
    {
      // Connections are matched by bus identity, not by name.
      if (mbc.bus == bus)
      {
        connectionList.add(mbc);
      }
    }
    return connectionList;
  }

  /**
   * Disconnect all modbus sensors on a bus.
   *
   * @param busName
   * @throws CommunicationException
   */
  public void disconnectAllSensorsFromBus(String busName) throws CommunicationException
  {
    List<Sensor> sensors = listSensorsOnBus(busName);
    for (Sensor sensor : sensors)
    {
      disconnectSensor(sensor);
    }
  }

  public void disconnectOtherSensorsFromBus(String busName, Sensor keepSensor) throws CommunicationException
  {
    List<Sensor> sensors = listSensorsOnBus(busName);
    for (Sensor sensor : sensors)
    {
      // keepSensor is matched by identity. A null keepSensor disconnects every sensor.
      if (sensor != keepSensor)
      {
        disconnectSensor(sensor);
      }
    }
  }

  public void changeModbusBusSerialSettings(String busName, SerialSettings serialSettings) throws CommunicationException
  {
    ModbusBus mb = modbusBuses.get(busName);
    // An unknown bus name is ignored silently.
    if (mb != null)
    {
      ((COMPort) mb.port).setSerialSettings(serialSettings);
    }
  }

  public SerialSettings getModbusBusSerialSettings(String portName)
  {
    try
    {
      return ((COMPort) modbusBuses.get(portName).port).serialSettings;
    }
    catch (NullPointerException e)
    {
      // Reached when no bus is open under portName.
      return SerialSettings.NONE;
    }
  }

  /**
   * Get's the modbus bus that has been opened by the connection manager,
   * identified by the bus's or port's name.
   *
   * @param busName a name that specifies the bus
   * @return the opened bus with that name.
   * @throws IllegalArgumentException if no bus with that name has been opened.
   */
  public ModbusBus getModbusBus(String busName)
  {
    if (!isModbusBusOpened(busName))
    {
      throw new IllegalArgumentException("Bus has not been opened: " + busName);
    }
    //this kind of creation of a bus is not intended so there won't be added a bus here
    return modbusBuses.get(busName);
  }

  /**
   * Get a boolean being true when given bus-specifier is found in the already
   * opened modbus buses
   *
   * @param busName a unique bus identifier, e.g.: "com1" or "/dev/ttyUSB0"
   * @return a boolean that is true if there is a bus with that name available.
   */
  public boolean isModbusBusOpened(String busName)
  {
    return modbusBuses.containsKey(busName);
  }

  /**
   * Disconnect empty buses. This method will stop listening to the COM bus when
   * there are no sensors connected, and does that for all COM buses. This
   * listening can be started when sensors are (re)connected to a (new) com-bus.
   *
   * @throws CommunicationException if any of the com buses throws/causes an
   * exception on closing.
   */
  public void cleanUpBuses() throws CommunicationException
  {
    // Names are collected first because closeModbusBus removes entries from modbusBuses. Removing
    // them while iterating keySet would throw ConcurrentModificationException.
    List<String> busNamesToBeClosed = new ArrayList<>();
    for (String busName : modbusBuses.keySet())
    {
      if (listConnectionsOnBus(busName).isEmpty())
      {
        busNamesToBeClosed.add(busName);
      }
    }
    for (String busName : busNamesToBeClosed)
    {
      closeModbusBus(busName);
    }
  }

  public void setVerbosity(boolean verbose)
  {
    // Sets a global static flag, so it affects every bus.
    UserInterfaceManager.modbusIOVerbose = verbose;
  }

  public interface ProgressCallback
  {

    void call(int[] reports, int[] indices, int max);

  }

  public interface AcceptModbusSensorCallback
  {

    /**
     * Filter sensors
     *
     * @param bus
     * @param devAddress
     * @return
     * @throws CommunicationException
     */
    boolean shouldAccept(ModbusBus bus, int devAddress) throws CommunicationException;

  }

}
