/*
 * Shares the month the user picked through one LiveData created with the model; its value stays
 * null until a month is set on it.
 */
package app.wallet;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MonthListViewModel extends ViewModel {
    private MutableLiveData<MonthSummary> selectedMonth = new MutableLiveData<>();

    public MutableLiveData<MonthSummary> getSelectedMonth() {
        return selectedMonth;
    }
}
