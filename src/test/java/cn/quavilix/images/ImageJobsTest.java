/*
 * Exercises the image servlets against the media store: upload, the album list, listing with
 * paging, bucket and search filters, thumbnail and original fetch, removal and the error answers.
 * Each test starts from an empty sdcard, so the counts asserted are exactly the images the test
 * put there.
 */
package cn.quavilix.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.junit.Test;

import standin.IJettyHost;

/** Jobs 1 to 6: the phone's albums and images. */
public class ImageJobsTest extends HostCase {

    /**
     * Different colours give different bytes, so the byte comparisons below can tell the two files
     * apart.
     */
    private final byte[] red = png(0xffff0000);
    private final byte[] blue = png(0xff0000ff);

    private void uploadTwo() throws Exception {
        // "1" is the upload servlet's success answer.
        assertEquals("1", upload("red_sunset.png", red));
        assertEquals("1", upload("blue_sky.png", blue));
    }

    @Test
    public void uploadSavesAndScansTheFiles() throws Exception {
        uploadTwo();
        File saved = new File(IJettyHost.SDCARD, "appmaker/images/red_sunset.png");
        assertArrayEquals(red, FileUtils.readFileToByteArray(saved));
        // A count of two shows the uploads also reached the media store, not only the disk.
        assertEquals(2, list(get("ImageList?listtype=all&value=all"), "mata").size());
    }

    @Test
    public void albumListCountsTheImages() throws Exception {
        uploadTwo();
        String json = get("ImageDirList");
        // The album list always has eight entries here; the uploads are counted at positions 4 and
        // 7, and the Camera folder at position 1.
        assertEquals(8, list(json, "cata").size());
        assertEquals("2", item(json, "cata", 4).get("num"));
        assertEquals("2", item(json, "cata", 7).get("num"));
        assertEquals("0", item(json, "cata", 1).get("num"));
        // Written straight to disk, so it is not in the media store until the restart below, when
        // start scans the sdcard.
        FileUtils.writeByteArrayToFile(new File(IJettyHost.SDCARD, "DCIM/Camera/shot.png"), red);
        stopHost();
        server = IJettyHost.start(0);
        assertEquals("1", item(get("ImageDirList"), "cata", 1).get("num"));
        // The title is the file name without its extension.
        assertEquals("shot", item(get("ImageList?listtype=all&value=Camera"), "mata", 0).get("tt"));
    }

    @Test
    public void imageListListsAndPages() throws Exception {
        uploadTwo();
        // Position 0 holds the newest image, blue_sky, which was uploaded second.
        JSONObject newest = item(get("ImageList?listtype=all&value=all"), "mata", 0);
        assertEquals("blue_sky", newest.get("tt"));
        assertEquals("png", newest.get("mt"));
        assertTrue(((String) newest.get("url")).endsWith("sdcard/appmaker/images/blue_sky.png"));
        // With only two images, a start of 1 gives an empty list, so st does not skip just one
        // image.
        assertEquals(0, list(get("ImageList?listtype=all&value=all&st=1"), "mata").size());
        assertEquals(2, list(get("ImageList?listtype=all&value=8pic"), "mata").size());
        // Same bucket id as MediaFileScanner makes: the lower-cased absolute folder path's
        // hashCode. SDCARD is absolute, so getPath is that path.
        int bucket = new File(IJettyHost.SDCARD, "appmaker/images").getPath().toLowerCase().hashCode();
        assertEquals(2, list(get("ImageList?listtype=bucket&value=7," + bucket), "mata").size());
        // Without the id after the comma, the bucket filter matches nothing.
        assertEquals(0, list(get("ImageList?listtype=bucket&value=7"), "mata").size());
    }

    @Test
    public void imageSearchMatchesPartOfTheName() throws Exception {
        uploadTwo();
        // Search matches part of a title: "sun" finds red_sunset only.
        String json = get("ImageList?listtype=search&value=sun");
        assertEquals(1, list(json, "mata").size());
        assertEquals("red_sunset", item(json, "mata", 0).get("tt"));
    }

    @Test
    public void imageFetchGivesThumbnailAndOriginal() throws Exception {
        uploadTwo();
        String id = (String) item(get("ImageList?listtype=search&value=sky"), "mata", 0).get("id");
        // Without thumb the answer is a JPEG thumbnail; 0xff 0xd8 is the JPEG start-of-image
        // marker.
        byte[] thumb = call("localhost", "ImageFetch?id=" + id, null, null);
        assertEquals("image/jpeg", contentType);
        assertEquals((byte) 0xff, thumb[0]);
        assertEquals((byte) 0xd8, thumb[1]);
        // thumb=0 returns the original bytes unchanged, with the file's own type.
        assertArrayEquals(blue, call("localhost", "ImageFetch?id=" + id + "&thumb=0", null, null));
        assertEquals("image/png", contentType);
    }

    @Test
    public void imageRemoveDeletesRowAndFile() throws Exception {
        uploadTwo();
        JSONObject red = item(get("ImageList?listtype=search&value=red"), "mata", 0);
        File file = new File((String) red.get("url"));
        // This file is outside the sdcard and not in the media store; it is named together with
        // the real file, the paths split by "~".
        File outside = new File("target/outside.png");
        FileUtils.writeByteArrayToFile(outside, this.red);
        // The answer is "1" even though one named path belongs to no row; the final delete proves
        // that file was left in place.
        assertEquals("1", get("ImageRemove?value=" + red.get("id") + "&filepathnames=" + outside + "~" + file));
        assertEquals(1, list(get("ImageList?listtype=all&value=all"), "mata").size());
        // The file is removed after the answer is sent, so this polls up to 50 times 100 ms before
        // asserting.
        for (int i = 0; i < 50 && file.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(file.exists());
        assertTrue(outside.delete());
    }

    @Test
    public void errorAnswers() throws Exception {
        assertEquals("{\"mata\":[]}", get("ImageList"));
        // A missing id answers "#", while an unknown id answers "-1".
        assertEquals("#", get("ImageFetch"));
        assertEquals("-1", get("ImageFetch?id=99"));
        assertEquals("-1", get("ImageRemove?value=1"));
        assertEquals("-1", get("ImageRemove?value=99&filepathnames=/nothing"));
        // A body that is not multipart is refused with "-1".
        assertEquals("-1", new String(call("localhost", "ImageFileUpload", "text/plain", new byte[] { 1 })));
    }
}
