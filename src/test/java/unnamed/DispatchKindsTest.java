/*
 * Checks DispatchHandler, which pairs a target with an int kind and routes values, frames or
 * source creation by that kind. The tests cover kinds that change SessionState, listener kinds 10
 * to 13, camera frames that are forwarded only in state 1 with a rotation and transform,
 * track-source creation, and a parcel round trip of StatusPayloadHolder.
 */
package unnamed;

import static org.junit.Assert.*;

import android.hardware.Camera;
import android.os.*;
import android.view.Surface;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatchKindsTest {
    @Test public void valueKinds() {
        var s = new SessionState();
        var shift = new DispatchHandler(new Offset(3, -2), 5);
        var error = new PlaybackError("x");
        // Kind 5 adds the offset, so applying (3, -2) twice gives 6 and -4. Kind 4 stores the
        // error and kind 6 takes 7 from the UrlRecord.
        for (var h : List.of(shift, shift, new DispatchHandler(error, 4), new DispatchHandler(new UrlRecord(7), 6))) h.dispatchValue(s);
        assertEquals(List.of(6, -4, 7, error), List.of(s.offsetX, s.offsetY, s.errorDataType, s.pendingError));

        var got = new ArrayList<Object>();
        var l = new PlayerEventListener() {
            public void onMediaMetadataChanged(MediaDetails m) { got.add(m); }
            public void onCues(CueList c) { got.add(c); }
            public void onMetadata(MetadataEntries m) { got.add(m); }
        };
        var inEvent = new MediaDetails();
        Object[] targets = {new MediaDetails(), new CueList(), new MetadataChange(new MetadataChange.Event(inEvent)), new MetadataEntries()};
        // Kind 12 unwraps MetadataChange and passes its event's MediaDetails on, not the wrapper.
        // Kind 13 falls to the default branch, which still calls onMetadata.
        for (int i = 0; i < 4; i++) new DispatchHandler(targets[i], 10 + i).dispatchValue(l); // 13: default
        assertEquals(List.of(targets[0], targets[1], inEvent, targets[3]), got);
    }

    @Test public void cameraFrames() {
        var got = new ArrayList<String>();
        CameraV2Session.Events sink = (s, f) -> {
            float[] corner = {0, 0};
            ((TextureBuffer) f.buffer).transform.mapPoints(corner);
            got.add(f.rotation + " " + Math.round(corner[0]) + "," + Math.round(corner[1]));
        };
        var info = new Camera.CameraInfo();
        info.facing = 1;
        info.orientation = 90;
        // A front-facing camera at orientation 90 with display rotation 90 goes through both the
        // V1 and the V2 path with the same sink.
        var v1 = new CameraV1Session(info, Surface.ROTATION_90, (s, f) -> sink.onFrame(null, f));
        var v2 = new CameraV2Session(false, 90, Surface.ROTATION_90, sink);
        var frame = new CapturedFrame(new TextureBuffer(new android.graphics.Matrix()), 0, 9);
        for (int state = 1; state <= 2; state++) { // 2: stopped
            v1.state = v2.state = state;
            new DispatchHandler(v1, 1).onFrame(frame);
            new DispatchHandler(new Camera2Holder(v2), 0).onFrame(frame);
        }
        // Only state 1 reaches the sink. V1 gives rotation 180 with the corner mapped to 1,0, and
        // V2 gives rotation 0 with the corner at 0,1.
        assertEquals(List.of("180 1,0", "0 0,1"), got); // rotation, where corner (0, 0) is sampled
    }

    @Test public void createSources() {
        var list = new DispatchHandler(new TrackSource() {}, 0).createSources(2, new TrackGroupData(3), new int[] {5, 8, 9, 4});
        var last = (TrackInfo) list.get(2);
        // The list has TrackGroupData's 3 entries, and entry 2 takes index 2 and track 9 from the
        // array's third slot.
        assertEquals(List.of(3, 2, 9), List.of(list.size(), last.index, last.track));
    }

    @Test public void statusPayloadParcel() {
        var p = Parcel.obtain();
        new StatusPayloadHolder(3, new Payload(new byte[] {7}), new ExtraData(new Bundle())).writeToParcel(p, 0);
        // Rewinds the parcel so it is read from the start.
        p.setDataPosition(0);
        var back = StatusPayloadHolder.CREATOR.createFromParcel(p);
        assertEquals(List.of(3, 7, true), List.of(back.versionCode, (int) back.payload.data[0], back.extra.extras.isEmpty()));
    }
}
