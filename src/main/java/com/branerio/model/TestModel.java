/*
 * A reply model with only the code and version it inherits from BaseModel.
 */
package com.branerio.model;

public class TestModel extends BaseModel
{
}
