package com.velbevik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.velbevik.BackendRule;
import com.velbevik.f.http.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J13, API side: the traveller's trip documents (voyage 5001, seed document 3301) on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DocumentClientTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BackendRule.loginClaire();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void uploadedDocumentIsServedUntilDeleted() throws Exception {
        File pdf = new File(app.getFilesDir(), "boarding-pass.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 TP1351 LIS-OPO".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, DocumentClient.uploadDocument(5001, "Boarding pass", pdf, app).statusCode);

        JSONArray docs = new JSONObject(TripApi.getVoyage(5001, -1, app).body).getJSONObject("voyage").getJSONArray("trip_information_documents");
        JSONObject doc = docs.getJSONObject(docs.length() - 1);
        assertEquals("Boarding pass", doc.getString("name"));
        assertEquals("application/pdf", doc.getString("type"));
        int id = doc.getInt("id");

        String url = DocumentClient.fetchPresignedUrl(id, app).body;
        File copy = new File(app.getCacheDir(), "doc_" + id);
        assertEquals(url, DocumentClient.refreshDocumentLink(id, url, copy.getPath(), app).body);
        assertEquals("%PDF-1.4 TP1351 LIS-OPO", read(copy));

        assertEquals(200, DocumentClient.deleteDocument(5001, id, app).statusCode);
        assertEquals(404, DocumentClient.fetchPresignedUrl(id, app).statusCode);
    }

    @Test
    public void expiredLinkIsRenewedAndDownloaded() throws Exception {
        String expired = "https://files.guidebook.example/documents/3301?expires=1";
        File copy = new File(app.getCacheDir(), "doc_3301");
        ApiResponse<String> renewed = DocumentClient.refreshDocumentLink(3301, expired, copy.getPath(), app);
        assertNotEquals(expired, renewed.body);
        assertEquals("Policy GT-5001: assistance +351 21 000 0000", read(copy));
    }

    @Test
    public void requestsThatCannotBeServedAreNotSent() throws Exception {
        // no media type for the file: -490 with the file's name
        File unknown = new File(app.getFilesDir(), "notes.qqq");
        Files.write(unknown.toPath(), new byte[] {1});
        ApiResponse<String> upload = DocumentClient.uploadDocument(5001, "Notes", unknown, app);
        assertEquals(-490, upload.statusCode);
        assertEquals("notes.qqq", upload.body);
        assertNull(DocumentClient.deleteDocument(5001, 0, app));
        assertEquals(-450, DocumentClient.fetchPresignedUrl(0, app).statusCode);
    }
}
