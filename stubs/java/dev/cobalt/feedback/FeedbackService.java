// Stand-in for the Cobalt engine's dev.cobalt.feedback.FeedbackService (user feedback reports).
// Nothing here calls into it, so it has no members.
package dev.cobalt.feedback;

public interface FeedbackService {
}
