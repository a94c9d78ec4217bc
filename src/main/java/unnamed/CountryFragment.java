package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

import java.util.Arrays;

/**
 * Sign-up step for the country, preset to the detected one. The choice is stored as the user's
 * country, as the sign-in country lists do, and reported by name to the listener.
 */
public final class CountryFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private SignupListener listener;

    public static CountryFragment newInstance(SignupListener listener) {
        CountryFragment fragment = new CountryFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page rebuilt by the system (e.g. on rotation) has no listener yet; the sign-up screen is it.
        if (listener == null) listener = (SignupListener) getActivity();
        View view = inflater.inflate(R.layout.fragment_new_signup_country, container, false);
        ((TextView) view.findViewById(R.id.signup_country_title)).setTypeface(FontCache.getOpenSansBold());
        Spinner countrySpinner = (Spinner) view.findViewById(R.id.signup_country_input);
        countrySpinner.setAdapter(new ThemedSpinnerAdapter(getActivity(), Arrays.asList(getResources().getStringArray(R.array.app_countries))));
        countrySpinner.setSelection(MeasurementUtil.findCountryIndex(MeasurementUtil.detectCountryCode()));
        countrySpinner.setOnItemSelectedListener(this);
        view.findViewById(R.id.signup_country_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        new UserSession(getContext()).setCountry(MeasurementUtil.getCountryCode(position));
        if (listener != null) {
            listener.onNameChanged((String) parent.getItemAtPosition(position), true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.navigateToStep(0);
        }
    }
}
