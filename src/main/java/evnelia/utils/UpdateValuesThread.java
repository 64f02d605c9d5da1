/*
 * Runs a loop that, while running is true, calls UserInterfaceManager.updateValues() whenever
 * autoUpdate is set, then sleeps for the configured interval. Other threads switch updating with
 * setAutoUpdate and end the loop with terminate.
 */
package evnelia.utils;

import evnelia.app.UserInterfaceManager;

/**
 * Updates the displayed sensor values every second while auto-update is enabled.
 *
 */
public class UpdateValuesThread extends Thread {

	/**
	 * Volatile because terminate is called from another thread; the loop checks it once per pass,
	 * so it may exit up to one delay later.
	 */
	private volatile boolean running;

	private final int delay = Constants.AUTOUPDATE_VALUES_INTERVAL; // ms

	private volatile boolean autoUpdate;



	public UpdateValuesThread() {
		this.setName("UpdateValuesThread");

		running = true;

		autoUpdate = false;
	}

	/**
	 * Start or stop updating the sensor values
	 */
	public void setAutoUpdate(boolean autoUpdate) {
		if (UserInterfaceManager.sensorOperationsVerbose) {
			System.out.println((autoUpdate ? "Starting" : "Stopping") + " auto-update sensor values.");
		}

		this.autoUpdate = autoUpdate;
	}

	public void terminate() {
		if (UserInterfaceManager.sensorOperationsVerbose) {
			System.out.println("Stop auto-update of sensor values.");
		}

		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isUpdating() {
		return autoUpdate;
	}

	@Override
	public void run() {
		HelperMethods.print("Start auto-update sensor values every " + delay + " milliseconds", UserInterfaceManager.sensorOperationsVerbose);

		while (running) {
			try {
				if (autoUpdate) {
					UserInterfaceManager.updateValues();
				}

				Thread.sleep(delay);
			} catch (InterruptedException e) {
				HelperMethods.print("Auto-update Thread interrrupted: " + e.getMessage(), UserInterfaceManager.sensorOperationsVerbose);
			}
		}
	}

}
