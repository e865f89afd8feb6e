/*
 * A model class with no fields or methods, so instances carry no data.
 */
package app.common.models;

public class RegistrationUserResp {
}
