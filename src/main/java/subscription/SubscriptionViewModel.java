package subscription;

import androidx.lifecycle.ViewModel;

/** The player's subscription state holder; the player obtains it and reads nothing from it yet. */
public class SubscriptionViewModel extends ViewModel {
}
