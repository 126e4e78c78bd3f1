// Stand-in for Mapbox Maps v11's ViewAnnotationOptions (the SDK is not served here): a view annotation's settings;
// what is left unset (null) keeps its value on an update.
package com.mapbox.maps;

import java.util.List;

/**
 * Holds a view annotation's visibility, anchors and annotated feature, set through the Builder,
 * where unset ones stay null; this stub has only these three, while the Mapbox class also has
 * width, height and allowOverlap.
 */
public final class ViewAnnotationOptions {
    private final Boolean visible;
    private final List<ViewAnnotationAnchorConfig> variableAnchors;
    private final AnnotatedFeature annotatedFeature;

    private ViewAnnotationOptions(Boolean visible, List<ViewAnnotationAnchorConfig> variableAnchors, AnnotatedFeature annotatedFeature) {
        this.visible = visible;
        this.variableAnchors = variableAnchors;
        this.annotatedFeature = annotatedFeature;
    }

    public Boolean getVisible() {
        return visible;
    }

    public List<ViewAnnotationAnchorConfig> getVariableAnchors() {
        return variableAnchors;
    }

    public AnnotatedFeature getAnnotatedFeature() {
        return annotatedFeature;
    }

    public static final class Builder {
        private Boolean visible;
        private List<ViewAnnotationAnchorConfig> variableAnchors;
        private AnnotatedFeature annotatedFeature;

        public Builder visible(Boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder variableAnchors(List<ViewAnnotationAnchorConfig> variableAnchors) {
            this.variableAnchors = variableAnchors;
            return this;
        }

        public Builder annotatedFeature(AnnotatedFeature annotatedFeature) {
            this.annotatedFeature = annotatedFeature;
            return this;
        }

        public ViewAnnotationOptions build() {
            return new ViewAnnotationOptions(visible, variableAnchors, annotatedFeature);
        }
    }
}
