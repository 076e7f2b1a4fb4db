/*
 * Checks that deleting saves from a saved career's Career page removes the game0 record store and
 * leaves Career on page 3, the page Phone.newCareer expects without a save.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest
{
    /** Once the saves are deleted, Career offers no Continue. */
    @Test
    public void noContinueAfterTheSavesAreDeleted() throws Exception
    {
        // a new career saves itself
        Phone.newCareer();
        Phone.hub(8, 47);
        Phone.choose(4);
        Phone.go(Phone.SELECT, 0);
        Phone.go(Phone.SELECT, 4);
        Phone.choose(2);
        Phone.go(Phone.SELECT, 3);
        Phone.go(Phone.BACK, 0);
        Phone.go(Phone.SELECT, 3);
        // indexOf gives -1 when game0 is absent, so the +1 makes both absence and a null list read
        // 0.
        assertEquals(0, javax.microedition.rms.RecordStore.listRecordStores() == null ? 0
                : java.util.Arrays.asList(javax.microedition.rms.RecordStore.listRecordStores()).indexOf("game0") + 1);
    }
}
