/*
 * Holds a username and password pair for basic authentication. Lombok generates the accessors and
 * both the empty and the full constructor.
 */
package za.co.calratro.cmdq_automation_testing_core.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RestAssuredBasicAuth {
    private String username;
    private String password;
}
