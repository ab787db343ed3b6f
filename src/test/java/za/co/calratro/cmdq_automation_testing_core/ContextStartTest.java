package za.co.calratro.cmdq_automation_testing_core;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import za.co.calratro.cmdq_automation_testing_core.service.Verifier;

/**
 * J1: the context starts with the shipped settings and the Verifier gets its twelve verifiers.
 */
@SpringBootTest(classes = LibraryTestApplication.class)
class ContextStartTest {

    @Autowired
    private Verifier verifier;

    @Test
    void contextStartsAndVerifierHasItsVerifiers() {
        assertThat(new Object[]{verifier.getTestXmlFromControlMap(), verifier.getTestDataMapFromControlXml(),
                verifier.getTestDataMapFromControlJson(), verifier.getTestDataMapFromControlCsv(),
                verifier.getTestJsonFromControlCsv(), verifier.getTestJsonFromControlJson(),
                verifier.getTestJsonFromControlMap(), verifier.getTestJsonFromControlXml(),
                verifier.getTestMapFromControlMap(), verifier.getTestXmlFromControlCsv(),
                verifier.getTestXmlFromControlJson(), verifier.getTestXmlFromControlXml()})
                .doesNotContainNull()
                .doesNotHaveDuplicates();
    }
}
