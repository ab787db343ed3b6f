package za.co.calratro.cmdq_automation_testing_core.service.verification;

import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionTestContext;
import za.co.calratro.cmdq_automation_testing_core.service.Diff;

/**
 * The interface Test verifier.
 */
public interface TestVerifier {

    /**
     * Sets assertion test context.
     *
     * @param assertionTestContext the assertion test context
     */
    void setAssertionTestContext(AssertionTestContext assertionTestContext);

    /**
     * Verify diff.
     *
     * @return the diff
     * @throws Exception the exception
     */
    Diff verify() throws Exception;

}
