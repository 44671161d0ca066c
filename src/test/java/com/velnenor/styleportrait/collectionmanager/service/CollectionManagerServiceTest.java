/*
 * Binds the collection manager service by its action from a worker thread and calls it both
 * directly and through a Binder that marshals every call into Parcels. bind() first makes the
 * service available through Start, then joins the binding thread in 10 ms steps while idling the
 * main looper, so anything the bind posts there can run. Both tests read stored files back through
 * getRes; the second also creates a custom style and then edits it.
 */
package com.velnenor.styleportrait.collectionmanager.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnenor.android.addoncamera.styleportrait.Start;

import com.velnenor.styleportrait.collectionmanager.utils.Utils;
import com.velnenor.styleportrait.neo.addonapi.addon.service.ServiceHelper;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The collection manager service, bound as the code binds it: by its action, off the main thread. */
@RunWith(RobolectricTestRunner.class)
public class CollectionManagerServiceTest {
    /**
     * The action string the service is bound by.
     */
    static final String ACTION = "com.velnenor.styleportrait.collectionmanager.service.CollectionManagerService";
    private final Application app = RuntimeEnvironment.getApplication();

    private ICollectionManagerService bind() throws Exception {
        Start.offerCollectionService();
        AtomicReference<ICollectionManagerService> ref = new AtomicReference<>();
        // The binding runs off the main thread, and its result is handed back through an
        // AtomicReference.
        Thread t = new Thread(() -> ref.set(ServiceHelper.<ICollectionManagerService,
                ICollectionManagerService.Stub>create(ICollectionManagerService.Stub.class, ACTION)
                .bindService(app)));
        t.start();
        // Idling between short joins keeps the main looper running; a plain join would wait
        // without ever doing so.
        while (t.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            t.join(10);
        }
        return ref.get();
    }

    private File file(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void getResReadsStoredFilesAlsoAcrossAParcel() throws Exception {
        file(app.getFilesDir(), "pkg/a.cng", "cng");
        ICollectionManagerService service = bind();
        // getRes takes a path relative to the files directory and returns the file's bytes.
        assertArrayEquals("cng".getBytes(), service.getRes("pkg/a.cng"));

        ICollectionManagerService.Stub stub = (ICollectionManagerService.Stub) service;
        // queryLocalInterface returns null, so asInterface gives a proxy instead of the stub
        // itself, and each call is written to a Parcel and read back in the stub's onTransact.
        ICollectionManagerService proxy = ICollectionManagerService.Stub.asInterface(new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return stub.onTransact(code, data, reply, flags);
            }
        });
        assertArrayEquals("cng".getBytes(), proxy.getRes("pkg/a.cng"));
        // A missing file comes back as null across the Parcel path too.
        assertNull(proxy.getRes("pkg/none"));
    }

    @Test
    public void insertOrEditStyleStoresANewStyleThenEditsIt() throws Exception {
        ICollectionManagerService service = bind();
        File pictures = new File(app.getCacheDir(), "Pictures");
        // Id -1 creates a new style; the picture's path is given as an absolute file path outside
        // the files directory.
        service.insertOrEditStyle(-1, "Mine", "{\"instructions\":[]}",
                file(pictures, "1.jpg", "one").getAbsolutePath());

        // Id 1 is the first row of the empty database.
        StyleRecord sr = new StyleRecord(app, 1);
        assertEquals("Mine", sr.title);
        assertTrue(sr.pkg.startsWith(Utils.CUSTOMPKG_PREFIX));
        assertTrue(sr.name.startsWith(Utils.CUSTOMNAME_PREFIX));
        assertEquals("2.1", sr.version);
        assertTrue(sr.editable && sr.deleteable && sr.favorite);
        // The picture is copied into the style's package directory under its own file name, and
        // the preview is that relative path.
        assertEquals(sr.pkg + "/1.jpg", sr.preview);
        assertArrayEquals("one".getBytes(), service.getRes(sr.preview));

        // Passing the stored id edits the row in place: the count stays at one and the package is
        // kept.
        service.insertOrEditStyle((int) sr._id, "Mine 2", "{\"instructions\":[{}]}",
                file(pictures, "2.jpg", "two").getAbsolutePath());
        StyleRecord edited = new StyleRecord(app, sr._id);
        assertEquals(1, Utils.getStylesCount(app, null));
        assertEquals("Mine 2", edited.title);
        assertEquals("{\"instructions\":[{}]}", edited.object);
        assertEquals(sr.pkg, edited.pkg);
        assertEquals(sr.pkg + "/2.jpg", edited.preview);
        // The old preview file is deleted once the new picture replaces it.
        assertFalse(new File(app.getFilesDir(), sr.preview).exists());
    }
}
