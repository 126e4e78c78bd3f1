package androidx.databinding;

/**
 * The component that the data-binding processor generates to hand instance binding adapters to
 * the binding classes. The app's binding adapters are all static (WeatherFragmentKt), so it
 * declares none.
 */
public interface DataBindingComponent {
}
