package com.velbevik.view.travel.document;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.velbevik.BackendRule;
import com.velbevik.view.travel.TravelTestData;
import com.velbevik.view.web.WebDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J13: the documents of the opened voyage, one downloaded from its link and shown. */
@RunWith(RobolectricTestRunner.class)
public class GuideVoyageDocumentsActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void listsTheVoyageDocumentsAndOpensOne() throws Exception {
        TravelTestData.openVoyage("Lisbon and Porto");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideVoyageDocumentsActivity.class)
                .putExtra("facebook-session", 5001);
        GuideVoyageDocumentsActivity activity = Robolectric.buildActivity(GuideVoyageDocumentsActivity.class, intent).setup().get();

        // not synced yet: the tap fetches the file from the document's link first
        TravelTestData.click(activity, "Travel insurance");
        WebDialogFragment page = TravelTestData.shown(activity, WebDialogFragment.class);
        File file = new File(Uri.parse(page.requireArguments().getString("url")).getPath());
        assertEquals("doc_3301", file.getName());
        assertEquals("Policy GT-5001: assistance +351 21 000 0000", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
