package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's record store. One store is open at a time.
 */
public final class DataStore {
    /**
     * Set by open and cleared by close; getRecord and setRecord act on the store opened last.
     */
    private static RecordStore store = null;

    /**
     * Opens the store, creating it when missing, and adds empty records (or copies of initial)
     * until it holds at least the given number, so each of those records can be read at once.
     */
    public static void open(String name, int records, byte[] initial) throws RecordStoreException {
        store = RecordStore.openRecordStore(name, true);
        while (store.getNumRecords() < records) {
            // Record IDs on a new store start at 1, so opening with 4 gives IDs 1 to 4. A null
            // initial adds empty records.
            store.addRecord(initial, 0, initial == null ? 0 : initial.length);
        }
    }

    /**
     * An empty record gives null.
     */
    public static byte[] getRecord(int recordId) throws RecordStoreException {
        return store.getRecord(recordId);
    }

    public static void setRecord(int recordId, byte[] data) throws RecordStoreException {
        store.setRecord(recordId, data, 0, data.length);
    }

    public static void close() throws RecordStoreException {
        store.closeRecordStore();
        store = null;
    }
}
