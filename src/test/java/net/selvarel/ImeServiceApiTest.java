/*
 * Reads the dictionary catalogue twice from the same local backend: once through
 * DictionaryManager's plain listing and once through ImeServiceApi's wrapped call. Both must
 * describe the same package, which is shown by the md5 matching.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ImeBackend;

/** The backend client's two answer forms: plain JSON catalogues and the AES-wrapped {code, data} one. */
@RunWith(RobolectricTestRunner.class)
public class ImeServiceApiTest {

    @BeforeClass
    public static void startServer() throws IOException {
        ImeBackend.startOnFreePort();
    }

    @Test
    public void dictionaryCatalogueReadsTheSamePlainAndAesWrapped() throws Exception {
        // DictionaryManager's own start-up sync lists the catalogue
        DictionaryManager dictionaries = DictionaryManager.getInstance();
        // await keeps polling while the lambda returns null, that is, while the manager's list is
        // still empty.
        List<DictionaryPackageRecord> listed = PackageDownloadTest.await(
                () -> dictionaries.getDictionaries().isEmpty() ? null : dictionaries.getDictionaries());
        assertEquals("Chat words", listed.get(0).getName());
        assertEquals(1, dictionaries.getCategories().size());

        DictionaryInfoResponse info = ImeServiceApi.getInstance().loadDictionaryInfo(new DictionaryInfoRequest());
        DictionaryPackageInfo wrapped = info.getDictionaries().get(0);
        assertEquals(Arrays.asList("en", "en_US", "en_GB"), wrapped.getLangs());
        // The md5 ties the two forms together, so both must point at the same download.
        assertEquals(listed.get(0).getMd5(), wrapped.getDownloadInfo().getMd5());
    }
}
