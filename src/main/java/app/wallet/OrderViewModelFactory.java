package app.wallet;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class OrderViewModelFactory implements ViewModelProvider.Factory {

    private final Order order;

    public OrderViewModelFactory(Order order) {
        this.order = order;
    }

    /**
     * Ignores modelClass and always returns a copy of the given order, which shares that order's
     * cashback.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new Order(order);
    }
}
