/*
 * Gathers the messages from one validation into three lists by severity, and each message may
 * carry a context string. Only errors decide validity, so warnings and infos can pile up while
 * isValid stays true.
 */
package dev.obvora.starscript.story.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Errors, warnings and info collected by {@link StoryValidator} for one story.
 * A story is valid when it has no errors.
 */
public class ValidationResult {
    private final List<ValidationMessage> errors = new ArrayList<>();
    private final List<ValidationMessage> warnings = new ArrayList<>();
    private final List<ValidationMessage> infos = new ArrayList<>();

    /**
     * One message, with the place it concerns (e.g. "Node 'intro'"), or null for the whole story.
     */
    public static class ValidationMessage {
        private final String message;
        private final String context;

        public ValidationMessage(String message, String context) {
            this.message = message;
            this.context = context;
        }

        public String getMessage() { return message; }
        public String getContext() { return context; }

        @Override
        public String toString() {
            // With a context this reads "Node 'intro': message", and without one it is just the
            // message. A list of these prints through this method, as ActionFormsTest does with
            // getWarnings().toString().
            return context != null ? context + ": " + message : message;
        }
    }

    public void addError(String message) {
        addError(message, null);
    }

    public void addError(String message, String context) {
        errors.add(new ValidationMessage(message, context));
    }

    public void addWarning(String message) {
        addWarning(message, null);
    }

    public void addWarning(String message, String context) {
        warnings.add(new ValidationMessage(message, context));
    }

    /**
     * Infos always get a null context, while errors and warnings each have an overload that takes
     * one.
     */
    public void addInfo(String message) {
        infos.add(new ValidationMessage(message, null));
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public boolean hasWarnings() {
        return !warnings.isEmpty();
    }

    public int getErrorCount() {
        return errors.size();
    }

    public int getWarningCount() {
        return warnings.size();
    }

    /**
     * The list itself is returned rather than a copy, so anything added through it lands in this
     * result.
     */
    public List<ValidationMessage> getErrors() {
        return errors;
    }

    public List<ValidationMessage> getWarnings() {
        return warnings;
    }
}
