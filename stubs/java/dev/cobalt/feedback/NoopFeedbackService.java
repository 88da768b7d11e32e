// Stand-in for the Cobalt engine's dev.cobalt.feedback.NoopFeedbackService: a feedback service that
// sends nothing.
package dev.cobalt.feedback;

public class NoopFeedbackService implements FeedbackService {
}
