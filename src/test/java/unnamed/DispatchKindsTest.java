package unnamed;

import static org.junit.Assert.*;

import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Parcel;
import android.view.Surface;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatchKindsTest {
    @Test
    public void valueKindsReachSessionAndListener() {
        var s = new SessionState();
        var shift = new DispatchHandler(new Offset(3, -2), 5);
        shift.dispatchValue(s);
        shift.dispatchValue(s);
        var error = new PlaybackError("x");
        new DispatchHandler(error, 4).dispatchValue(s);
        new DispatchHandler(null, null, new UrlRecord(7), null, false).dispatchValue(s);
        assertEquals(List.of(6, -4, 7, error), List.of(s.offsetX, s.offsetY, s.errorDataType, s.pendingError));

        var got = new ArrayList<Object>();
        var l = new PlayerEventListener() {
            public void onMediaMetadataChanged(MediaDetails m) { got.add(m); }
            public void onCues(CueList c) { got.add(c); }
            public void onMetadata(MetadataEntries m) { got.add(m); }
        };
        var a = new MediaDetails();
        var c = new MediaDetails();
        var b = new CueList();
        var d = new MetadataEntries();
        new DispatchHandler(a, 10).dispatchValue(l);
        new DispatchHandler(b, 11).dispatchValue(l);
        new DispatchHandler(new MetadataChange(new MetadataChange.Event(c)), 12).dispatchValue(l);
        new DispatchHandler(d, 3).dispatchValue(l);
        assertEquals(List.of(a, b, c, d), got);
    }

    @Test
    public void cameraFramesAreTurnedMirroredOrDropped() {
        var got = new ArrayList<String>();
        var info = new Camera.CameraInfo();
        info.facing = 1;
        info.orientation = 90;
        CameraV2Session.Events sink = (s, f) -> got.add(describe(f));
        var v1 = new CameraV1Session(info, Surface.ROTATION_90, (s, f) -> sink.onFrame(null, f));
        var v2 = new CameraV2Session(true, 90, Surface.ROTATION_90, sink);
        new DispatchHandler(v1, 1).b(frame());
        info.facing = 0;
        new DispatchHandler(v1, 1).b(frame());
        new DispatchHandler(new Camera2Holder(v2), 0).b(frame());
        new DispatchHandler(new Camera2Holder(new CameraV2Session(false, 90, Surface.ROTATION_90, sink)), 0).b(frame());
        // rotation, where corner (0, 0) is sampled, whether the buffer was released already
        assertEquals(List.of("180 1,0 false", "0 0,0 false", "180 1,1 false", "0 0,1 false"), got);

        v1.state = 2;
        v2.state = 2;
        new DispatchHandler(v1, 1).b(frame());
        new DispatchHandler(new Camera2Holder(v2), 0).b(frame());
        assertEquals(4, got.size());
    }

    private static CapturedFrame frame() {
        return new CapturedFrame(new TextureBuffer(new Matrix()), 0, 9);
    }

    private static String describe(CapturedFrame f) {
        var buffer = (TextureBuffer) f.buffer;
        float[] p = {0, 0};
        buffer.transform.mapPoints(p);
        return f.rotation + " " + Math.round(p[0]) + "," + Math.round(p[1]) + " " + buffer.released;
    }

    @Test
    public void createSourcesPairsEachIndexWithItsTrack() {
        var list = new DispatchHandler(new TrackSource() {}, 0).createSources(2, new TrackGroupData(3), new int[] {5, 8, 9, 4});
        var pairs = new ArrayList<String>();
        for (var item : list) {
            pairs.add(((TrackInfo) item).index + ":" + ((TrackInfo) item).track);
        }
        assertEquals(List.of("0:5", "1:8", "2:9"), pairs);
        assertThrows(UnsupportedOperationException.class, () -> list.add(null));
    }

    @Test
    public void statusPayloadHolderSurvivesAParcel() {
        var extras = new Bundle();
        extras.putString("k", "v");
        var p = Parcel.obtain();
        new StatusPayloadHolder(3, new Payload(new byte[] {1, 2}), new ExtraData(extras)).writeToParcel(p, 0);
        p.setDataPosition(0);
        var back = StatusPayloadHolder.CREATOR.createFromParcel(p);
        p.recycle();
        assertArrayEquals(new byte[] {1, 2}, back.payload.data);
        assertEquals("v", back.extra.extras.getString("k"));
        assertEquals(3, back.versionCode);
    }
}
