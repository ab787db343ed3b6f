/*
 * Prototype-scoped Lombok bean that pairs a list of CSV field-mapping records with a
 * control-source field name and a test-source field name, so each injection gets its own instance.
 */
package za.co.calratro.cmdq_automation_testing_core.model.context;

import java.util.List;

import lombok.Data;
import org.apache.commons.csv.CSVRecord;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
@Data
public class AssertionFieldMapping {

  private List<CSVRecord> fieldMappingCsvRecords;
  private String controlSourceFieldName;
  private String testSourceFieldName;

  public AssertionFieldMapping() {
  }

  public AssertionFieldMapping(final List<CSVRecord> fieldMappingCsvRecords,
      final String controlSourceFieldName, final String testSourceFieldName) {
    // Keeps the caller's list reference, so later changes to that list show here.
    this.fieldMappingCsvRecords = fieldMappingCsvRecords;
    this.controlSourceFieldName = controlSourceFieldName;
    this.testSourceFieldName = testSourceFieldName;
  }
}
