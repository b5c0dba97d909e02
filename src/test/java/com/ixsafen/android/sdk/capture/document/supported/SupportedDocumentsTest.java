/*
 * Checks the supported-document list two ways. The first goes through the local data source, which
 * reads the bundled raw resource, decodes it with kotlinx's default Json and maps it. The second
 * feeds SupportedDocumentMapper a small hand-written set. The mapper is expected to drop visas,
 * work permits and documents whose issuer is missing from "issuers", and to merge the use lists of
 * a document's properties without repeats.
 */
package com.ixsafen.android.sdk.capture.document.supported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixsafen.android.sdk.capture.DocumentType;
import com.ixsafen.android.sdk.capture.document.supported.data.SupportedDocumentMapper;
import com.ixsafen.android.sdk.capture.document.supported.data.local.datasource.AllDocumentsLocalDataSourceImpl;
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.SupportedDocument;
import com.ixsafen.android.sdk.capture.utils.RawResourceReader;
import com.ixsafen.api.client.data.SupportedDocuments;

import java.util.List;

import kotlinx.serialization.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportedDocumentsTest {
    @Test
    public void readsTheBundledListOfDocuments() {
        AllDocumentsLocalDataSourceImpl source = new AllDocumentsLocalDataSourceImpl(
                new RawResourceReader(RuntimeEnvironment.getApplication()), Json.Default, new SupportedDocumentMapper());

        List<SupportedDocument> documents = source.allSupportedDocuments();
        // contains relies on SupportedDocument equality over both country codes, the name, the
        // type and the use cases, so the bundled German passport must map with an empty use list.
        assertTrue(documents.contains(new SupportedDocument("DE", "DEU", "Germany", DocumentType.PASSPORT, List.of())));
        // Native names are keyed by the two-letter code.
        assertTrue(source.getSupportedCountriesNativeNames().containsKey("DE"));
    }

    @Test
    public void dropsVisasWorkPermitsAndDocumentsOfUnknownIssuers() {
        // Four documents: a French identity card with two properties, a French visa, a French work
        // permit, and a passport from XXX, which has no entry under "issuers".
        String json = "{\"docs\":["
                + "{\"issuer\":\"FRA\",\"type\":\"national_identity_card\",\"properties\":[{\"use\":[\"a\",\"b\"]},{\"use\":[\"b\"]}]},"
                + "{\"issuer\":\"FRA\",\"type\":\"visa\",\"properties\":[]},"
                + "{\"issuer\":\"FRA\",\"type\":\"work_permit\",\"properties\":[]},"
                + "{\"issuer\":\"XXX\",\"type\":\"passport\",\"properties\":[]}],"
                + "\"issuers\":{\"FRA\":{\"display\":\"France\",\"alpha2\":\"FR\"}}}";
        // Companion.serializer() is how Java code reaches the serializer of a Kotlin serializable
        // class.
        SupportedDocuments parsed = Json.Default.decodeFromString(SupportedDocuments.Companion.serializer(), json);

        List<SupportedDocument> documents = new SupportedDocumentMapper().mapSupportedDocuments(parsed);

        assertEquals(1, documents.size());
        assertEquals(DocumentType.NATIONAL_IDENTITY_CARD, documents.get(0).getDocumentType());
        // The use lists ["a","b"] and ["b"] merge into ["a","b"], in first-seen order with no
        // repeat.
        assertEquals(List.of("a", "b"), documents.get(0).getSupportedUseCases());
    }
}
