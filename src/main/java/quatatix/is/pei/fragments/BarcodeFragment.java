/*
 * Runs a repeating cycle: onCreateView inflates the layout and initForm starts the allowance and
 * barcode loaders, onLoadFinished writes the formatted amounts or renders the barcode and starts a
 * countdown, and when the countdown ends both loaders are restarted, feeding new results back into
 * onLoadFinished. The timer flag keeps onLoadFinished from starting a second countdown while one
 * is running, and the loading indicator is shown in onCreateLoader and hidden after each result. A
 * host activity must implement OnFragmentInteractionListener or attaching throws.
 */
package quatatix.is.pei.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.wang.avi.AVLoadingIndicatorView;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.R;
import quatatix.is.pei.domain.Allowance;
import quatatix.is.pei.loaders.AllowanceLoader;
import quatatix.is.pei.loaders.BarcodeLoader;

import java.text.NumberFormat;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Shows the user's allowance and a CODE_128 payment barcode. Loader LOADER_ALLOWANCE fetches the
 * allowance and LOADER_BARCODE the barcode. Both deliver an Allowance, so onLoadFinished tells
 * them apart by loader id.
 */
public class BarcodeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Allowance> {

    /**
     * Session values copied from the arguments in onCreate and passed to both loaders.
     */
    private String sKennitala;
    private String sToken;
    private int iSeconds;
    private OnFragmentInteractionListener mListener;

    View rootView;
    TextView tvHeimild;
    TextView tvRadstofun;
    TextView tvBarcodeNumber;
    TextView tvTimer;
    TextView tvSkilmalarInfo;
    LinearLayout borgaHeimildLayout;
    ImageView imageBarcode;
    ImageView hideshowHeimild;
    /**
     * True from the moment a countdown starts until its onFinish clears it.
     */
    boolean timer = false;
    AVLoadingIndicatorView loading = null;
    /**
     * Whether the allowance section is collapsed; reset to false each time initForm runs.
     */
    boolean hide = false;

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;


    /**
     * Stores the values under keys ssn, token and seconds; onCreate reads back the first two.
     */
    public static BarcodeFragment newInstance(String kennitala, String token, int seconds) {
        BarcodeFragment fragment = new BarcodeFragment();
        Bundle args = new Bundle();
        args.putString("ssn", kennitala);
        args.putString("token", token);
        args.putInt("seconds", seconds);
        fragment.setArguments(args);
        return fragment;
    }

    public BarcodeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            sKennitala = getArguments().getString("ssn");
            sToken = getArguments().getString("token");
            // The countdown length comes from this value: it runs for iSeconds * 10 ms, so 30000
            // gives 300000 ms, five minutes.
            iSeconds = 30000;
        }

        getActivity().setTitle("Borga");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_barcode, container, false);

        initForm();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(MainActivity.TAG, "BarcodeFragment onResume");
    }

    /**
     * Must run after rootView is inflated, since every lookup uses it; the loaders are started
     * last because onCreateLoader calls loading.show and needs that view already bound.
     */
    private void initForm() {
        tvHeimild = (TextView)rootView.findViewById(R.id.borgaHeimild);
        tvRadstofun = (TextView) rootView.findViewById(R.id.borgaRadstofun);
        tvBarcodeNumber = (TextView) rootView.findViewById(R.id.borgaNumerid);
        tvSkilmalarInfo = (TextView) rootView.findViewById(R.id.skilmalarInfo);
        imageBarcode = (ImageView)rootView.findViewById(R.id.borgaBarcode);
        tvTimer = (TextView)rootView.findViewById(R.id.timer);
        loading = (AVLoadingIndicatorView) rootView.findViewById(R.id.loading);
        hideshowHeimild = (ImageView)rootView.findViewById(R.id.hideshowHeimild);
        hide = false;

        borgaHeimildLayout =  (LinearLayout) rootView.findViewById(R.id.borgaHeimildLayout);

        // Both loaders share this fragment as callback, and their ids must match the checks in
        // onCreateLoader and onLoadFinished. They belong to this fragment and end with it.
        getLoaderManager().initLoader(MainActivity.LOADER_ALLOWANCE, null, this);
        getLoaderManager().initLoader(MainActivity.LOADER_BARCODE, null, this);

        tvSkilmalarInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://payments.example/media/1450/terms.pdf" ) );
                startActivity( browse );
            }
        });

        hideshowHeimild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the allowance section between visible and gone, then picks the arrow
                // icon from the new state: down when collapsed, up when shown.
                if(hide){
                    borgaHeimildLayout.setVisibility(View.VISIBLE);
                    hide = false;
                } else {
                    borgaHeimildLayout.setVisibility(View.GONE);
                    hide = true;
                }

                if(hide) {
                    hideshowHeimild.setImageResource(R.drawable.arrowdown);
                } else {
                    hideshowHeimild.setImageResource(R.drawable.arrowup);
                }

            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host activity does not implement the listener interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public Loader<Allowance> onCreateLoader(int id, Bundle args) {

        // Shown for each loader created, including after the countdown's restartLoader calls;
        // hidden again at the end of onLoadFinished.
        loading.show();

        // Any id other than LOADER_ALLOWANCE gets a BarcodeLoader.
        if (id == MainActivity.LOADER_ALLOWANCE)
            return new AllowanceLoader(getActivity(), sKennitala, sToken);

        else
            return new BarcodeLoader(getActivity(), sKennitala, sToken);

    }

    @Override
    public void onLoadFinished(final Loader<Allowance> loader, Allowance data) {

        if(loader.getId()==MainActivity.LOADER_ALLOWANCE) {

            // A maxAllowance of -1 sends the user to the login screen, yet the method continues
            // and still writes the amounts.
            if (data.getMaxAllowance() == -1) {
                MainActivity.goToLoginActivity(getActivity());
            }

            Log.d(MainActivity.TAG, "BarcodeFragment - svar frá allowance");
            NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("is", "IS"));
            // Formats with the Icelandic locale, replaces every comma with a period, then adds "
            // kr.".
            String sRadstofun = numberFormat.format(data.getNetAllowance()).replace(',', '.') + " kr.";
            String sHeimild = numberFormat.format(data.getMaxAllowance()).replace(',', '.') + " kr.";

            // USERHEIMILD is a static on MainActivity that receives the formatted net amount; it
            // is only set when the views exist.
            if(tvRadstofun != null) {
                tvRadstofun.setText(sRadstofun);
                tvHeimild.setText(sHeimild);
                MainActivity.USERHEIMILD = sRadstofun;
            }


        } else {

            Log.d(MainActivity.TAG, "BarcodeFragment - svar frá barcode");
            Log.d(MainActivity.TAG, "return from barcode loader " + data.getBarcode());

            // getBarcode has already stripped quotes and newlines; the visible number is grouped
            // in fours with dashes, while the image encodes the ungrouped string.
            if(tvBarcodeNumber!=null && data.getBarcode()!=null) {
                String borga = split(data.getBarcode(),"-",4);
                tvBarcodeNumber.setText(borga);
                generateBarcode(data.getBarcode());

                // Prevents a further barcode result from starting a second countdown while one is
                // still running.
                if (!timer) {

                    new CountDownTimer((iSeconds * 10), 1000) {

                        public void onTick(long millis) {
                            // Splits the remaining time into minutes and the seconds within that
                            // minute; for example 125000 ms gives 2 minutes and 125 - 120 = 5
                            // seconds, shown as 02:05.
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);

                            String sSeconds = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes));
                            // Minutes are taken within the hour, so the label never shows hours;
                            // with a five-minute start this stays below 60.
                            String sm = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)));

                            String hms = sm + ":" + sSeconds;

                            tvTimer.setText(hms + " eftir");
                        }

                        // Clears the flag before restarting so the next barcode result can start a
                        // fresh countdown; restarting both loaders refreshes the allowance and
                        // fetches a new barcode, and any exception thrown here is only logged.
                        public void onFinish() {
                            tvTimer.setText("");
                            timer = false;
                            try {
                                getLoaderManager().restartLoader(MainActivity.LOADER_ALLOWANCE, null, BarcodeFragment.this);
                                getLoaderManager().restartLoader(MainActivity.LOADER_BARCODE, null, BarcodeFragment.this);
                            } catch (Exception e) {
                                Log.d(MainActivity.TAG, "BarcodeFragment - error in onFinish " + e);
                            }
                        }
                    }.start();
                    timer = true;
                }

            }
        }

        // Runs after either loader's result, so the indicator hides as soon as the first of the
        // two finishes.
        loading.hide();

    }

    @Override
    public void onLoaderReset(Loader<Allowance> loader) {

    }

    /**
     * Requests a 1200 by 600 image; a thrown exception is logged and leaves the previous image in
     * place.
     */
    private void generateBarcode(String s) {

        try {
            Bitmap bitmap = encodeAsBitmap(s, BarcodeFormat.CODE_128, 1200, 600);
            imageBarcode.setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.d(MainActivity.TAG,e.toString());
        }

    }

    /**
     * Returns null for null contents or when the writer rejects the format; otherwise copies the
     * BitMatrix into a pixel array, set bits black and clear bits white, sized to the matrix's own
     * width and height.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        // A character-set hint is passed only when guessAppropriateEncoding finds a character
        // above 0xFF; otherwise hints stay null and the writer uses its default.
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, desiredWidth,
                    desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major layout: pixel (x, y) sits at y * width + x, matching the stride passed to
            // setPixels.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns UTF-8 as soon as any character is above 0xFF, and null when all fit in one byte,
     * including for empty input.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Joins consecutive chunks of splitLength characters with pattern; for example "123456789"
     * with "-" and 4 gives "1234-5678-9". An empty string returns empty, and splitLength must be
     * positive for the loop to end.
     */
    public String split(String str, String pattern, int splitLength) {

        String result = str.substring(0,Math.min(splitLength, str.length()));
        for (int i = splitLength; i < str.length(); i+=splitLength) {
            result +=  pattern + str.substring(i,Math.min(i+splitLength, str.length()));
        }

        return result;
    }

}
