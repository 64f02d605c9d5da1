package evnelia.utils;

import evnelia.app.UserInterface;
import evnelia.app.UserInterfaceManager;
import evnelia.app.WaitPanel;
import evnelia.commlib.COMPort;
import evnelia.commlib.ConnectionManager;
import evnelia.commlib.SerialSettings;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.front_back_end_communication.Connections;
import evnelia.front_back_end_communication.SensorOperations;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * This class deals with calls to the {@link evnelia.commlib.ConnectionManager} and handles
 * most of GUI side of the find sensor action.
 * 
 */
public class SwingWorkerForFindSensors extends SwingWorker<Boolean, Void> {

	/**
	 * Set only when stopAfterFirst is on and a sensor was added; the address loop returns at its
	 * next check, and the serial-settings loop then breaks because sensorsAdded is above zero.
	 */
	private boolean stopSearch = false; // setting it to true will stop the search loop

	private final int[] deviceAddressRange;

	private final WaitPanel waitPanel;
	private final ConnectionManager.ProgressCallback progressCallback;
	/**
	 * Read by the progress callback as [number of serial settings, number of addresses], so it
	 * needs at least two entries.
	 */
	private final int[] totalPerLoop;
	private final String comPortName;
	private final List<SerialSettings> serialSettings;
	/**
	 * This counts sensors across serial-settings passes, but the scan ends after the first pass
	 * that adds any.
	 */
	private int sensorsAdded = 0;
	private final String asType;

	private final CancelControl cancelControl;
	private final UserInterface.SensorSearchCompletedListener completedListener;
	private final boolean stopAfterFirst;
	private final int serialTimeout;
	private final boolean robustSearch;

	/**
	 * Create a new {@link SwingWorker} dedicated for the find sensor action.
	 * @param serialTimeout time in ms to wait for device to respond to a command
	 * @param cancelControl Can be used by the user to cancel a scan
	 * @param completedListener This callback gets invoked when the scan ends/is cancelled
	 * @param stopAfterFirst Set this to true to stop the scan after any sensor was found
	 * @param robustSearch enables a more robust way to scan for sensors, typically slower
	 */
	public SwingWorkerForFindSensors(int[] deviceAddressRange, 
									 WaitPanel wp,
									 int[] totalPerLoop, 
									 String comPortName, 
									 List<SerialSettings> serialSettings, 
									 int serialTimeout, 
									 String asType,
									 CancelControl cancelControl,
									 UserInterface.SensorSearchCompletedListener completedListener,
									 boolean stopAfterFirst,
									 boolean robustSearch) {
		this.deviceAddressRange = deviceAddressRange;
		this.progressCallback = createProgressCallback(wp);
		this.waitPanel = wp;
		this.totalPerLoop = totalPerLoop;
		this.comPortName = comPortName;
		this.serialSettings = serialSettings;
		this.asType = asType;
		this.cancelControl = cancelControl;
		this.completedListener = completedListener;
		this.stopAfterFirst = stopAfterFirst;
		this.serialTimeout = serialTimeout;
		this.robustSearch = robustSearch;
	}

	/**
	 * Scans the device address range on the COM port with each of the serial settings in turn,
	 * stopping after the first serial settings with which sensors were found.
	 * @return true
	 */
	@Override
	protected Boolean doInBackground() throws Exception {

		// Starts at -1 so the first settings get index 0; the callback receives index + 1,
		// matching its (progressPerLoop[0] - 1) term.
		int serialSettingsCounter = -1;
		for (SerialSettings ss : serialSettings) {

			serialSettingsCounter++;

			sensorsAdded = performSearchIteration(progressCallback,
												  totalPerLoop,
												  sensorsAdded, 
												  serialSettingsCounter,
												  deviceAddressRange,
												  cancelControl,
												  comPortName,
												  ss,
												  asType);

			// Later serial settings are never tried once one finds a sensor. A cancel does not end
			// this loop; each remaining pass returns at its first address check.
			if (sensorsAdded > 0) {
				break;
			}
		}

		// Runs even after a cancel or when nothing was found.
		SensorOperations.addAllFoundSensorsAfterScan();

		return true;
	}

	@Override
	public void done() {
		// SwingWorker calls done() on the event dispatch thread, so the panel and controls are
		// updated there before the listener is told.
		HelperMethods.printStackTraceSwingWorker(this);
		waitPanel.dispose();
		HelperMethods.setConnectControlsAvailable(true);

		if (this.completedListener != null) {
			// A stop caused by stopAfterFirst does not set this flag, so it is not reported as a
			// cancel.
			final boolean searchCancelled = cancelControl.cancelOperation;
			completedListener.searchCompleted(sensorsAdded, searchCancelled);
		}
	}

	/**
	 * Scans all device addresses with one set of serial settings.
	 * @return the updated number of added sensors
	 */
	private int performSearchIteration(final ConnectionManager.ProgressCallback progressCallback, final int[] totalPerLoop, int sensorsAdded, int serialSettingsCounter, int[] deviceAddressRange, final CancelControl cancelControl, final String comPortName, final SerialSettings ss, final String asType) {
		// An IllegalArgumentException from openModbusBus or from the second getModbusBus is caught
		// by the outer handler and shown to the user.
		try {
			// check if a MODBUS bus exists, and if not create one
			try {
				// check if a MODBUS bus exists which is connected to the com port chosen by the user
				ConnectionManager.getInstance().getModbusBus(comPortName);

				if (UserInterfaceManager.sensorOperationsVerbose) {
					System.out.println("Get bus: " + ss.toPrettyString());
				}
			}
			// an IllegalArgumentException occurs if the bus does not exist
			catch (IllegalArgumentException e) {

				if (UserInterfaceManager.sensorOperationsVerbose) {
					System.out.println("Communication exception: " + e.getLocalizedMessage());
				}

				// open a new bus using ss to set up the connection
				ConnectionManager.getInstance().openModbusBus(comPortName, ss);

				if (UserInterfaceManager.sensorOperationsVerbose) {
					System.out.println("Open new bus: " + ss.toPrettyString());
				}
			}

			// retrieve the COM port of the bus
			final COMPort comPort = (COMPort) ConnectionManager.getInstance().getModbusBus(comPortName).port;
			// Applied on every pass, also to an existing bus that was reused.
			comPort.setReadTimeOut(serialTimeout);

			if (UserInterfaceManager.sensorOperationsVerbose) {
				System.out.println("Retrieve COM port from bus: " + comPortName);
			}

			// Always i + 1; the callback expects a 1-based address position.
			int deviceAddressCounter = 0;
			for (int i = 0; i < deviceAddressRange.length; i++) {
				final int deviceAddress = deviceAddressRange[i];

				deviceAddressCounter++;

				// Checked only between addresses, so a probe already running finishes before the
				// cancel takes effect.
				if (cancelControl.cancelOperation || stopSearch) {
					return sensorsAdded;
				}

				// Progress is reported before probing, so the count shown does not include the
				// address being probed.
				if (progressCallback != null) {
					progressCallback.call(new int[] { serialSettingsCounter+1, deviceAddressCounter }, totalPerLoop, sensorsAdded);
				}

				boolean sensorAdded = SensorOperations.findSensor(comPortName, deviceAddress, false, false, asType);

				// On addresses with no sensor this doubles the time spent.
				if (!sensorAdded && this.robustSearch) {
					// if the sensor was not added on the first attempt we try one more time to be more robust
					sensorAdded = SensorOperations.findSensor(comPortName, deviceAddress, false, false, asType);
				}

				if (sensorAdded) {
					sensorsAdded++;

					if (this.stopAfterFirst) {
						this.stopSearch = true;
					}
				}
			}
		}
		catch (CommunicationException e) {
			// The error is only reported; the count so far is returned and the caller goes on to
			// the next serial settings.
			HelperMethods.showMessage("Error Occurred", String.format("Could not set up Modbus on port %s:\n\n%s", comPortName, e.getMessage()), JOptionPane.INFORMATION_MESSAGE);

			if (UserInterfaceManager.sensorOperationsVerbose) {
				System.out.println("Communication exception: " + e.getLocalizedMessage());
			}
		}
		catch (IllegalArgumentException ex) {
			HelperMethods.showMessage("Error Occurred",
					"Error when trying to connect to a sensor on " + comPortName + ":" + "\n\n" + ex.getMessage(),
					JOptionPane.INFORMATION_MESSAGE);

			HelperMethods.print("IllegalArgumentException: " + ex.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
		}
		finally {
			// remove unused connections
			Connections.cleanUpConnections();

			if (UserInterfaceManager.sensorOperationsVerbose) {
				System.out.println("Clean up unused connections") ;
			}
		}

		return sensorsAdded;
	}



	/**
	 * Creates the callback to show the current scan progress and found sensors on the wait panel
	 * @param waitPanel the panel showing the progress
	 * @return the progress callback
	 */
	private static ConnectionManager.ProgressCallback createProgressCallback(WaitPanel waitPanel) {
		return (progressPerLoop, totalPerLoop, numSensorsFound) -> {
			// Example: totalPerLoop {2, 10} and progressPerLoop {2, 5} give total 20 and progress
			// 15, so 75 %.
			int total = totalPerLoop[0] * totalPerLoop[1];
			int progress = (progressPerLoop[0] - 1) * totalPerLoop[1] + progressPerLoop[1];
			// Float division, then truncation toward zero, so 14.9 % shows as 14.
			int percentage = (int) (100 * progress / (float) total);

			if (UserInterfaceManager.sensorOperationsVerbose) {
				System.out.printf(" > find progress (%d %%): serial settings %d/%d, address %d/%d, sensors found: %d\n", percentage, progressPerLoop[0], totalPerLoop[0], progressPerLoop[1], totalPerLoop[1], numSensorsFound);
			}

			waitPanel.setMainText(String.format("Scanning for sensors (%d found) ...", numSensorsFound));
			waitPanel.setProgressBarValue(percentage);
		};
	}
}
