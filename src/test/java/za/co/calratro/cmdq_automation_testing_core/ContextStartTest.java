/*
 * Starts the library context from LibraryTestApplication plus one extra marked class, then checks
 * two things. First, the Verifier's twelve verifier getters must all return distinct non-null
 * objects. Second, classes with the per-lookup marker must give a fresh instance on each getBean.
 * Listing LazyPart in classes registers it directly, in the same way a test project's own
 * component would be added.
 */
package za.co.calratro.cmdq_automation_testing_core;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

import za.co.calratro.cmdq_automation_testing_core.annotation.LazyComponent;
import za.co.calratro.cmdq_automation_testing_core.model.context.AssertionFieldMapping;
import za.co.calratro.cmdq_automation_testing_core.service.Verifier;

/**
 * The context starts with the shipped settings and the Verifier gets its twelve verifiers.
 */
@SpringBootTest(classes = {LibraryTestApplication.class, ContextStartTest.LazyPart.class})
class ContextStartTest {

    @Autowired
    private Verifier verifier;
    @Autowired
    private ApplicationContext context;

    /** A component of a test project, marked as the library's lazy components are. */
    @LazyComponent
    static class LazyPart {
    }

    @Test
    void contextStartsAndVerifierHasItsVerifiers() {
        // doesNotHaveDuplicates compares by equals, so two getters that return the same object
        // would fail the test. Each getter has to appear once for the array to reach the twelve
        // named in the class comment.
        assertThat(new Object[]{verifier.getTestXmlFromControlMap(), verifier.getTestDataMapFromControlXml(),
                verifier.getTestDataMapFromControlJson(), verifier.getTestDataMapFromControlCsv(),
                verifier.getTestJsonFromControlCsv(), verifier.getTestJsonFromControlJson(),
                verifier.getTestJsonFromControlMap(), verifier.getTestJsonFromControlXml(),
                verifier.getTestMapFromControlMap(), verifier.getTestXmlFromControlCsv(),
                verifier.getTestXmlFromControlJson(), verifier.getTestXmlFromControlXml()})
                .doesNotContainNull()
                .doesNotHaveDuplicates();
    }

    @Test
    void prototypeMarkedBeansAreNewForEachLookup() {
        // isNotSameAs checks object identity, so a singleton bean would fail here. The next line
        // shows that a test project's class with the library's marker behaves the same way.
        assertThat(context.getBean(AssertionFieldMapping.class)).isNotSameAs(context.getBean(AssertionFieldMapping.class));
        assertThat(context.getBean(LazyPart.class)).isNotSameAs(context.getBean(LazyPart.class));
    }
}
