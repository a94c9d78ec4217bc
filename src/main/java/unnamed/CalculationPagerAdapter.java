/*
 * Supplies the fragments of a signup ViewPager and decides how many pages it shows. getItem builds
 * each page fragment lazily with the shared SignupListener and keeps it in a field, while position
 * 4 switches between two fragments by isInternational. The page count comes from pageCount and the
 * pageVisible flags, which setState and setPageVisible change. Either change first runs pending
 * fragment transactions and then calls notifyDataSetChanged, so the pager asks getCount and
 * getItemPosition again. getItemPosition lets the later pages be removed and rebuilt whenever the
 * pager is not on page 4.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Signup pager with up to six pages. Fragments are cached in fields, so a position always gets the
 * same instance. Page 4 is the alternate submit page when isInternational is set, and the zip page
 * otherwise.
 */
public final class CalculationPagerAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fragmentManager;
    private CountryFragment countryFragment;
    private NameFragment nameFragment;
    private EmailFragment emailFragment;
    private SignupPasswordFragment passwordFragment;
    private SignupZipFragment zipFragment;
    private SignupSubmitFragment submitFragment;
    private SignupSubmitFragment altSubmitFragment;
    private TermsFragment termsFragment;
    /**
     * Passed to each page fragment's newInstance; the adapter makes no other use of it.
     */
    private SignupListener pageFactory;
    private ViewPager viewPager;
    /**
     * Highest page count asked for through setState; it starts at 1, so with no visibility flag
     * set only the country page shows.
     */
    public int pageCount = 1;
    /**
     * One flag for each position from 0 to 5; a pos outside that range makes setPageVisible throw
     * ArrayIndexOutOfBoundsException.
     */
    private boolean pageVisible[] = new boolean[6];

    public boolean isInternational;
    public boolean isBrazil;

    public CalculationPagerAdapter(FragmentManager fm, SignupListener pageFactory, ViewPager viewPager) {
        super(fm);
        this.fragmentManager = fm;
        this.viewPager = viewPager;
        this.pageFactory = pageFactory;
    }

    @Override
    public final int getItemPosition(final Object object) {
        // Fields still null match nothing here, so pages that were never built fall through to the
        // default answer.
        if (object.equals(zipFragment)
                || object.equals(altSubmitFragment)
                || object.equals(submitFragment)
                || object.equals(termsFragment)) {

            // These pages are recreated unless the pager is currently on page 4
            if (viewPager.getCurrentItem() == 4) {
                return super.getItemPosition(object);
            } else {
                // POSITION_NONE makes the pager drop this fragment and call getItem again, so
                // after isInternational flips, position 4 gets the zip or alternate submit
                // fragment that now fits.
                return POSITION_NONE;
            }
        }
        // The country, name, email and password pages keep the base answer, so they stay in place
        // across notifyDataSetChanged.
        return super.getItemPosition(object);
    }

    @Override
    public final Fragment getItem(final int position) {
        switch (position) {
            case 0:
                if (countryFragment == null) countryFragment = CountryFragment.newInstance(pageFactory);
                return countryFragment;
            case 1:
                if (nameFragment == null) nameFragment = NameFragment.newInstance(pageFactory);
                return nameFragment;
            case 2:
                if (emailFragment == null) emailFragment = EmailFragment.newInstance(pageFactory);
                return emailFragment;
            case 3:
                if (passwordFragment == null) passwordFragment = SignupPasswordFragment.newInstance(pageFactory);
                return passwordFragment;
            case 4:
                // Each branch keeps its own field, so switching isInternational back returns the
                // fragment built earlier for that branch.
                if (isInternational) {
                    if (altSubmitFragment == null) altSubmitFragment = SignupSubmitFragment.newInstance(pageFactory);
                    return altSubmitFragment;
                } else {
                    if (zipFragment == null) zipFragment = SignupZipFragment.newInstance(pageFactory);
                    return zipFragment;
                }
            case 5:
                // This is a separate SignupSubmitFragment instance from the alternate one used at
                // position 4.
                if (submitFragment == null) submitFragment = SignupSubmitFragment.newInstance(pageFactory);
                return submitFragment;
            default:
                return null;
        }
    }

    /**
     * pageCount only grows; a smaller value is ignored. An isBrazil change alone does not refresh
     * the pager.
     */
    public final void setState(final int pageCount, boolean isInternational, boolean isBrazil) {
        // Computed before the field is overwritten, so it compares the old value with the new one.
        final boolean tabChange = this.isInternational != isInternational;
        this.isInternational = isInternational;
        this.isBrazil = isBrazil;

        boolean change = false;
        if (pageCount > this.pageCount) {
            change = true;
            this.pageCount = pageCount;
        }

        if (change || tabChange) {
            // Queued fragment adds and removes finish before the pager asks for its pages again.
            fragmentManager.executePendingTransactions();
            notifyDataSetChanged();
        }
    }

    public final void setPageVisible(final int pos, final boolean visible) {
        // Setting the same value again causes no refresh.
        final boolean change = pageVisible[pos] != visible;
        pageVisible[pos] = visible;
        if (change) {
            fragmentManager.executePendingTransactions();
            notifyDataSetChanged();
        }
    }

    /**
     * The count ends at the first visible page. For example, pageVisible[2] set gives 3 pages
     * whatever pageCount is. With no page visible, the count is pageCount.
     */
    @Override
    public final int getCount() {
        int firstVisible = -1;
        for (int i = 0; i < pageVisible.length; i++) {
            if (pageVisible[i]) {
                firstVisible = i;
                break;
            }
        }
        // Example: pageCount 4 with no flag set gives firstVisible 3 and a count of 4.
        if (firstVisible == -1) firstVisible = pageCount - 1;
        return firstVisible + 1;
    }
}
