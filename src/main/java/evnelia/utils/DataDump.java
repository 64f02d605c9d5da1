package evnelia.utils;

import evnelia.app.UserInterfaceManager;
import evnelia.app.WaitPanel;
import evnelia.app.models.RegisterEntry;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.front_back_end_communication.GetSensorValues;
import evnelia.front_back_end_communication.RegisterOperations;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DataDump {

    /**
     * This is the CSV column order. getWriteValues fills columns and getParsedValues reads them in
     * this order, and a row must have exactly this many fields to be parsed.
     */
    private final String[] headerValues = 
        {  "regId", 
           "regAddress",
           "dataType", 
           "value",
           "valueType"
        };

    private static DataDump dataDump;

    private DataDump() {
        //no instance variables needed
    }

    /**
     * The instance is created on the first call, and later calls return that same instance.
     */
    public static DataDump getInstance(){
        if(dataDump==null){
            dataDump = new DataDump();
        }
        return dataDump;
    }

    /**
     * Returns the array itself, so a caller that changes it also changes the header count used
     * when parsing.
     */
    public String[] getHeaderValues() {
        return headerValues;
    }

    /**
     * Creates a .csv file with all register data from sensor.
     * The file is saved in the default directory of the file system.
     * 
     * These files are to be used to load in certain register data into a sensor. 
     * 
     * @param selected sensor selected
     * @param registerEntries registerentries
     */
    public void createRegisterDataDump(Sensor selected, ArrayList<RegisterEntry> registerEntries){
        if(selected != null){
            try {
                // For example, a sensor named "S1" with serial number "1234" gives
                // "S1_serialNumber 1234_register data dump.csv" in the default directory.
                String fileName = HelperMethods.getSensorName(selected)
                            + "_serialNumber "
                            + GetSensorValues.getValueAsString(selected, SensorValue.serial_number)
                            + "_register data dump.csv";
                String defaultDirectoryPath = new JFileChooser().getFileSystemView().getDefaultDirectory().toString();
                File registerDumpFile = new File(defaultDirectoryPath, fileName);

                FileAccess.createRegisterDataDump(selected, registerDumpFile, registerEntries);

            } catch (CommunicationException ex) {
                // The error is shown in a dialog and nothing is rethrown, so the caller cannot
                // tell whether the dump was written.
                HelperMethods.showMessage("Error Occurred", "Something went wrong when creating the register data dump file from the selected sensor: \n" + ex.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
        } else {
            HelperMethods.showMessage("Error Occured", "Sensor could not be found.\nPlease check the sensor connection", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Method to load register data into sensor.
     * 
     * The program will ask for a .csv file to load in.
     * This .csv file must be formatted in this fashion: 
     * "regId","regAddress","dataType","value","valueType"
     * 
     * A header line is skipped.
     * 
     * @param selectedSensor selected sensor
     */
    public void loadInRegisterDataDump(Sensor selectedSensor){

        if(selectedSensor != null){

            File dataDumpFile;
            try{
                // Cancelling the chooser ends the load silently, with no message.
                dataDumpFile = askForDataDumpFile();
            }catch(IllegalArgumentException ex){
                return;
            }
            
            if(dataDumpFile == null){
                HelperMethods.showMessage("File Error", "The given file could not be opened.", JOptionPane.INFORMATION_MESSAGE);
                return;
            }else if( !(dataDumpFile.getAbsolutePath().endsWith(".csv")) ){
                HelperMethods.showMessage("Wrong File Format", "The given file is not in Comma Separated Values (.csv) format.", JOptionPane.ERROR_MESSAGE);
                return;
            }
            WaitPanel waitPanel = new WaitPanel(UserInterfaceManager.getUI(), "Retrieving register data...", "Do not disconnect the sensor now.");

            FileAccess.loadInRegisterDataDump(selectedSensor, dataDumpFile, waitPanel);

        } else {
            HelperMethods.showMessage("Error Occured", "Sensor could not be found.\nPlease check the sensor connection", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Asks user for a file within the file chooser.
     * 
     * @throws IllegalArgumentException If the operation was cancelled
     */
    private File askForDataDumpFile() throws IllegalArgumentException{
        
        JFrame parent = new JFrame();
        HelperMethods.setIcon(parent);
        JFileChooser fileChooser = new JFileChooser();
        
        int choice = fileChooser.showOpenDialog(parent);
        
        // Any result other than APPROVE_OPTION, including an error, is treated as a cancel.
        if(choice == JFileChooser.APPROVE_OPTION){
            return fileChooser.getSelectedFile();
        }else{
            throw new IllegalArgumentException("Cancelled.");
        }
        
    }
   
    /**
     * Takes an list of register entries andd creates a list of string out of 
     * these register entry elements.
     * 
     * @param registerEntries
     * @param lengthHeaderValues
     * @return one row of string values per register entry
     */
    String[][] getWriteValues(ArrayList<RegisterEntry> registerEntries, int lengthHeaderValues){
        //declaration and initialization of string array to store all string values from register entries
        String[][] result = new String[registerEntries.size()][lengthHeaderValues];

        int rowCounter = 0;
        for(RegisterEntry regEntry : registerEntries) {
            int columnCounter = 0;
            result[rowCounter][columnCounter++] = regEntry.getRegId();
            result[rowCounter][columnCounter++] = Integer.toString(regEntry.getRegAddress());
            result[rowCounter][columnCounter++] = regEntry.getDataType().toString();
            // The value must be non-null, and its toString is the text written to the file.
            result[rowCounter][columnCounter++] = regEntry.getValue().toString();
            result[rowCounter][columnCounter] = HelperMethods.getObjectType(regEntry.getValue());

            rowCounter++;
        }

        return result;
    }

    /**
     * Takes in a newline from a .csv file and parses all the values to strings.
     * The number of values needs to match the number of header values.
     * 
     * @param newLine attributes for a register entry in a single line
     * @return the parsed values, or null if the number of values does not match
     */
    public DataDumpRegisterHolder getParsedValues(String newLine){
        // split drops trailing empty fields, so "a,b,c,d," yields 4 parts and is rejected. A value
        // containing a comma is also rejected. Quotes are kept as part of the values.
        String[] parsedFromCSV = newLine.split(",");

        if(parsedFromCSV.length == headerValues.length){
            String regId = parsedFromCSV[0];
            String regAddress = parsedFromCSV[1];
            String dataType = parsedFromCSV[2];
            String value = parsedFromCSV[3];
            String valueType = parsedFromCSV[4];

            return new DataDumpRegisterHolder(regId, regAddress, dataType, value, valueType);
        } else {
            return null;
        }
    }

    /**
     * Takes a single newline from a .csv file holding register information.
     * Parses all different values to String objects and attempts to write
     * the values to the selected sensor. If it is not an acceptable value,
     * the entry is added in the unsuccessfulWrites.
     *  
     * @param selected selected sensor to write to
     * @param newLine string from csv file
     * @param unsuccessfulWrites stringbuilder
     * @return the register ids of all unsuccessful entries
     */
    StringBuilder writeValueToRegister(Sensor selected, String newLine, StringBuilder unsuccessfulWrites){
        DataDumpRegisterHolder parsedFromCSV = getParsedValues(newLine);

        // Rows with the wrong field count, and the header row, are skipped without being recorded
        // as failures.
        if(parsedFromCSV != null && !isHeader(parsedFromCSV)){
            boolean success = false;

                //try up to 3 times
                int counter = 0;
                // Up to three attempts, and the loop stops at the first success.
                while(!success && counter < 3){
                    success = RegisterOperations.writeRegister(selected, parsedFromCSV.getRegId(), parsedFromCSV.getValue(), parsedFromCSV.getValueType(), false);
                    counter++;
                }

                if(!success){//if the write was unsuccessful
                    if(UserInterfaceManager.sensorOperationsVerbose)
                        System.out.println(Constants.REGISTER_OPERATIONS_VERBOSE + "Unsuccessful write: " + parsedFromCSV.getRegId());

                    // Failed ids are separated by newlines, with none before the first id.
                    if(unsuccessfulWrites.length() != 0)
                        unsuccessfulWrites.append("\n");

                    unsuccessfulWrites.append(parsedFromCSV.getRegId());
                } else if(UserInterfaceManager.sensorOperationsVerbose){
                        System.out.println(Constants.REGISTER_OPERATIONS_VERBOSE + "Successful write: " + parsedFromCSV.getRegId());
                }
        }

        // This is the same builder that was passed in, so the caller can keep collecting failures
        // across lines.
        return unsuccessfulWrites;
    }

    private boolean isHeader(DataDumpRegisterHolder row){
        // The check is an exact, case-sensitive match on the first column, so a data row whose id
        // is literally "regId" is also skipped.
        return row.getRegId().equals("regId");
    }
     
}
