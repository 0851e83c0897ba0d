/*
 * Shows a camera preview that finds barcodes with the Play Services vision detector and passes a
 * result to a listener set from outside. onViewCreated finds the views, then either builds the
 * camera source through startCamera or asks for the camera permission. onRequestPermissionsResult
 * builds and starts the source after a grant, and onResume starts it when the permission is
 * already held. Detector callbacks are moved to the main thread and go through processBarcode,
 * which reads the first graphic on the overlay and remembers what it sent. Pinch gestures zoom,
 * and a double tap flips the torch switch, whose change sets the flash mode.
 */
package app.ui2;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pritelor.core.barcode.BarcodeGraphic;
import com.pritelor.core.barcode.BarcodeTrackerFactory;
import com.pritelor.core.barcode.CameraSourcePreview;
import com.pritelor.core.barcode.GraphicOverlay;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.selbero.azimov.Controller;

import ui.feedback.MessageBuilder;
import ui.feedback.FeedbackFactory;

import app.permission.PermissionHelper;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;

import app.util.AppUtils;
import app.util.Logger;

import scanner.ScanCamera;
import scanner.ScanListener;
import scanner.ScanResult;

public class BarcodeScannerFragment extends Fragment
        implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    // intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;
    // request code for the camera permission
    private static final int RESULT_REQUEST = 8;
    private static final String LOG_TAG = "Barcode-reader";
    /*
     * The permission we need for this fragment
     */
    private final PermissionHelper cameraPermission = new PermissionHelper(
            Manifest.permission.CAMERA
    );
    //==============================================================================================
    // Properties
    //==============================================================================================
    private CameraSourcePreview cameraPreview;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;
    /**
     * Null until startCamera runs, and set back to null when starting the preview fails; the torch
     * switch and zoom do nothing while it is null.
     */
    private ScanCamera cameraSource;
    private TextView placeholderText;
    private SwitchCompat torchSwitch;
    /**
     * Receives each result that processBarcode sends; it is called directly, so setBarcodeListener
     * must run before a barcode can be found.
     */
    private ScanListener barcodeListener;
    /**
     * The last result sent to the listener, compared by reference in processBarcode; each send
     * stores a new object.
     */
    private ScanResult lastBarcode = null;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Only builds the detector and camera source; the preview is started later by
     * startCameraSource. Every caller here passes autofocus on and flash off.
     */
    @SuppressLint("InlinedApi")
    private void startCamera(boolean autofocus, boolean flash) {
        final Context context = Controller.getAppContext();

        // barcode detector feeding the graphic overlay
        BarcodeDetector detector = new BarcodeDetector.Builder(context).build();
        // set the processor
        detector.setProcessor(new MultiProcessor.Builder<>(new BarcodeTrackerFactory(graphicOverlay,
                // process each barcode that is scanned
                new ScanListener() {
                    @Override
                    public void onScanResult(ScanResult b) {
                        // Detector results are posted to the main thread, so processBarcode reads
                        // the overlay and calls the listener there.
                        AppUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                processBarcode(b);
                            }
                        });
                    }
                })).build());

        // When the detector is not operational, only a long message is shown; the camera source is
        // still built below.
        if (!detector.isOperational()) {
            // the detector cannot work until its dependencies are available
            Logger.error(LOG_TAG, "Detector dependencies are not yet available.");

            FeedbackFactory.fromDefaultController().
                    setTextResource(StringIds.detectorUnavailable).
                    setDuration(MessageBuilder.Duration.LONG).
                    show();
        }

        // build the camera source for the detector
        ScanCamera.Builder builder = new ScanCamera.Builder(context, detector).
                setFacing(0).
                setPreviewSize(1600, 1600).
                setFps(30.0f);

        // A mode is set only when its flag is true; otherwise null is passed for that mode.
        builder.setFocusMode(autofocus ? FOCUS_MODE_CONTINUOUS_PICTURE : null);

        builder.setFlashMode(flash ? FLASH_MODE_TORCH : null);

        cameraSource = builder.build();
    }


    private boolean processBarcode(ScanResult b) {
        // The test is by reference. A tap passes lastBarcode itself, so once a result exists a tap
        // sends nothing more. A null argument, which is a tap before any result, or any other
        // object, which is a detector callback, goes on. The argument's content is never read: the
        // value comes from the overlay.
        if (b == null || b != lastBarcode) {
            // find a graphic
            BarcodeGraphic graphic = graphicOverlay.getFirstGraphic();
            if (graphic != null) {
                // get the barcode object
                Barcode barcode = graphic.getBarcode();
                if (barcode != null) {
                    // A new object each time, so the next detector callback always differs from
                    // lastBarcode by reference.
                    lastBarcode = new ScanResult(barcode.rawValue);
                    // send to barcode reader
                    barcodeListener.
                            onScanResult(lastBarcode);
                } else {
                    Logger.debug(LOG_TAG, "barcode data is null");
                }
            } else {
                Logger.debug(LOG_TAG, "no barcode detected");
            }
        }

        // True once any result has been sent, whether or not this call sent one.
        return lastBarcode != null;
    }

    // starts the preview once a camera source exists and the permission is granted
    @SuppressLint("MissingPermission")
    private void startCameraSource() {
        // check that the device has play services available.
        int code = GoogleApiAvailability.
                getInstance().
                isGooglePlayServicesAvailable(Controller.getAppContext());

        // 0 means play services are available
        if (code != 0) {
            // A non-zero status shows the Play Services error dialog but does not return, so
            // startup goes on below.
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(
                    getActivity(), code, RC_HANDLE_GMS);
            dlg.show();
        }

        // Both a built source and the permission are needed. If the start throws, the source is
        // released and cleared, which makes the placeholder show below.
        if (cameraSource != null && cameraPermission.hasAllGranted()) {
            try {
                cameraPreview.start(
                        cameraSource, graphicOverlay);
            } catch (Exception e) {
                Logger.logInfo(LOG_TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
        // The views are only found in onViewCreated, so before that the visibility is left alone.
        if (placeholderText != null && cameraPreview != null) {
            if (cameraSource == null) {
                placeholderText.setVisibility(View.VISIBLE);
                cameraPreview.setVisibility(View.GONE);
            } else {
                placeholderText.setVisibility(
                        View.GONE);
                cameraPreview.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the preview only when the view was created.
        if (cameraPreview != null) {
            cameraPreview.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only stops the preview; the source is kept so that onResume can start it again.
        if (cameraPreview != null) {
            cameraPreview.stop();
        }
    }

    /**
     * Callback for the result from requesting permissions.
     *
     * @param requestCode  The request code passed with the request.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the request code that onViewCreated passed is handled here.
        if (requestCode == RESULT_REQUEST) {
            if (cameraPermission.allGranted(grantResults)) {
                Logger.debug(LOG_TAG, "Camera permission granted - initialize the camera source");
                // onViewCreated skipped building the source without the permission, so it is built
                // here and started at once.
                startCamera(true, false);
                startCameraSource();
            } else {
                cameraPermission.showDeniedResults(grantResults, getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the permission held at first show, onViewCreated has already built the source, so
        // this starts it. Without the permission nothing starts until the grant callback.
        if (cameraPermission.hasAllGranted()) {
            startCameraSource();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A change is ignored unless it comes from the torch switch. With no source, the switch
        // still changes but the flash does not.
        if (buttonView.equals(torchSwitch)) {
            if (cameraSource != null) {
                // enable/disable flash based on selection
                cameraSource.setFlashMode(
                        isChecked ? FLASH_MODE_TORCH : FLASH_MODE_OFF);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Both detectors are fed before the results are combined, so the gesture detector still
        // sees the event when the scale detector consumes it.
        boolean b = scaleDetector.onTouchEvent(e);
        boolean c = gestureDetector.onTouchEvent(e);
        return b || c;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // force no dim
        getActivity().
                getWindow().
                addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        cameraPreview = (CameraSourcePreview) view.findViewById(
                ResourceIds2.cameraPreview);

        placeholderText =
                (TextView) view.findViewById(
                        ResourceIds2.placeholderText);

        torchSwitch = (SwitchCompat) view.findViewById(
                ResourceIds2.torchSwitch);
        // An unchecked generic cast; the overlay must be the view with this id in the layout.
        graphicOverlay = (GraphicOverlay<BarcodeGraphic>) view.findViewById(
                ResourceIds2.graphicOverlay);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        if (cameraPermission.hasAllGranted()) {
            startCamera(true, false);
        } else {
            cameraPermission.requestWithMessageRes(
                    StringIds.cameraPermissionRationale, this, RESULT_REQUEST);
        }

        //Set up the taps and the gestures
        gestureDetector =
                new GestureDetector(Controller.getAppContext(), new TapListener());
        scaleDetector =
                new ScaleGestureDetector(Controller.getAppContext(), new ScaleListener());
        // Touches on the whole fragment view go to onTouch and from there to both detectors.
        view.setOnTouchListener(this);
        // Assumes the layout holds the torch switch; a double tap toggles it, and onCheckedChanged
        // then sets the flash.
        torchSwitch.setOnCheckedChangeListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(
                ResourceIds.barcodeScanner, container, false);
    }

    public void setBarcodeListener(ScanListener barcodeListener) {
        this.barcodeListener = barcodeListener;
    }

    /*********************************************************************************************************

     Helper classes for scaling and tapping

     ********************************************************************************************************/
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false keeps the detector measuring against the gesture's start, so zoom is
            // applied once, at the end, with the whole pinch.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Accepting the start is needed for the detector to go on and report onScaleEnd.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (cameraSource != null) {
                // For example, fingers spreading from a 200 px span to 300 px give a factor of
                // 1.5, which is passed to zoom.
                cameraSource.zoom(detector.getScaleFactor());
            }
        }
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Before any result this reads the overlay and may send one. After that it returns
            // true without sending. When nothing has been sent yet, the default handling decides.
            return processBarcode(lastBarcode) || super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (torchSwitch != null) {
                torchSwitch.setChecked(
                        !torchSwitch.isChecked());
            }
            // The double tap is always consumed, even when there is no switch.
            return true;
        }
    }
}
