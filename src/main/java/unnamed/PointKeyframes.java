package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Convert the default json format into a data model.
 */
public class PointKeyframes implements AnimatableValue<PointF> {
  private final List<Keyframe> keyframes = new ArrayList<>();
  private PointF initialPoint;

  PointKeyframes() {
    this.initialPoint = new PointF(0, 0);
  }

  /**
   * A keyframe array is parsed one object at a time and the results are then linked. Any other
   * value is read as one static point, scaled by the composition.
   */
  PointKeyframes(Object json, LottieComposition composition) {
    if (isKeyframeArray(json)) {
      JSONArray jsonArray = ((JSONArray) json);
      int length = jsonArray.length();
      for (int i = 0; i < length; i++) {
        keyframes.add(
            Keyframe.KeyframeFactory.fromJson(jsonArray.optJSONObject(i), composition, PointFParser.INSTANCE));
      }
      KeyframeUtils.linkKeyframes(keyframes);
    } else {
      this.initialPoint = PointUtils.pointFromJsonArray(((JSONArray) json), composition.getScale());
    }
  }

  public static AnimatableValue<PointF> parse(JSONObject json, LottieComposition composition) {
    // Without "k", the x and y values are parsed and animated separately.
    if (json.has("k")) {
      return new PointKeyframes(json.opt("k"), composition);
    } else {
      return new SplitPointAnimatable(AnimatableFloatValue.FloatValueFactory.fromJson(
          json.optJSONObject("x"), composition),
          AnimatableFloatValue.FloatValueFactory.fromJson(json.optJSONObject("y"), composition));
    }
  }

  /**
   * An array counts as keyframes only if its first element is an object with a "t" key. A plain
   * numeric array such as [10, 20] is a static point.
   */
  private boolean isKeyframeArray(Object json) {
    if (json instanceof JSONArray) {
      JSONArray array = ((JSONArray) json);
      if (array.opt(0) instanceof JSONObject) {
        return ((JSONObject) array.opt(0)).has("t");
      }
    }
    return false;
  }

  public Animation2<PointF> createKeyframeAnimation() {
    // With no keyframes, this animates initialPoint statically; the no-argument constructor leaves
    // that point at (0, 0).
    if (!hasKeyframes()) {
      return new StaticKeyframeAnimation<>(initialPoint);
    }
    return new KeyframeAnimation(keyframes);
  }

  @Override public boolean hasKeyframes() {
    return !keyframes.isEmpty();
  }

  @Override public AnimationWrapper createAnimation() {
      return createKeyframeAnimation();
  }

  @Override public String toString() {
    return "initialPoint=" + initialPoint;
  }

  static class PointFParser implements AnimatableValue.AnimatableValueFactory<PointF> {
    /**
     * The parser holds no state, so one shared instance serves every parse.
     */
    private static final AnimatableValue.AnimatableValueFactory<PointF> INSTANCE = new PointFParser();

    private PointFParser() {
    }

    @Override public PointF valueFromObject(Object object, float scale) {
      return pointFromJson(object, scale);
    }

    public PointF pointFromJson(Object json, float scale) {
      return PointUtils.pointFromJsonArray(((JSONArray) json), scale);
    }
  }
}
