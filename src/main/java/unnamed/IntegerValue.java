package unnamed;

import java.util.List;

import org.json.JSONObject;

/**
 * Wraps an integer property that is either a fixed value or a list of keyframes. The default
 * instance starts at 100.
 */
public class IntegerValue extends AnimatedValue {

	static class IntegerEvaluator
			implements ValueEvaluator.AnimatableValueFactory {

		private static final IntegerEvaluator INSTANCE = new IntegerEvaluator();

		private IntegerEvaluator() {
		}

        /**
         * Multiplies the value by f and rounds to the nearest integer, with halves rounding up.
         * For example, 2.5 × 1.0 gives 3 and 0.6 × 100 gives 60.
         */
        public Integer evaluateInteger(Object obj, float f) {
                return Math.round(PointUtils.toFloat(obj) * f);
        }

		@Override
		public Object evaluate(Object pointf, float f) {
			return evaluateInteger(pointf, f);
		}
	}

	public static final class IntegerValueFactory {

		private IntegerValueFactory() {
		}

        static IntegerValue newInstance() {
                return new IntegerValue();
        }

		public static IntegerValue fromJson(JSONObject jsonobject,
				Composition lottiecomposition) {
			// An expression under "x" only adds a warning. The keyframes are still parsed.
			if (jsonobject != null && jsonobject.has("x"))
				lottiecomposition.addWarning("Lottie doesn't support expressions.");
			KeyframeParser.Result result = KeyframeParser
					.create(jsonobject, 1.0F, lottiecomposition,
							IntegerValue.IntegerEvaluator.INSTANCE).parse();
			Integer integer = (Integer) result.initialValue;
			return new IntegerValue(result.keyframes, integer);
		}
	}


	private IntegerValue() {
		super(Integer.valueOf(100));
	}

	IntegerValue(List<ValueKeyframe<Integer>> list, Integer integer) {
		super(list, integer);
	}


        /**
         * With no keyframes this is a constant animation of defaultValue. Otherwise it
         * interpolates between the keyframes.
         */
        public ValueAnimation<Integer> createAnimation() {
                if (!hasKeyframes())
                        return new StaticValueAnimation<>(defaultValue);
                else
                        return new IntegerAnimation(keyframes);
        }

	@Override
	public AnimationWrapper getAnimation() {
		return createAnimation();
	}

	public Integer getDefaultValue() {
		return (Integer) defaultValue;
	}

	@Override
	public Object getDefaultValueObject() {
		return getDefaultValue();
	}
}
