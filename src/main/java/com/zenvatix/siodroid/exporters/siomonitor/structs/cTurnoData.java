/*
 * Holds turn data: department, emitter and emitter-department ids, TurnCode as text, and
 * TurnDispatched and TurnNumber as integers, with field names matching the JSON keys.
 */
package com.zenvatix.siodroid.exporters.siomonitor.structs;

/*
      "IdDepartment": 5,
      "IdTurnEmitter": 11,
      "IdTurnEmitterDepartment": 5,
      "TurnCode": "22",
      "TurnDispatched": 10,
      "TurnNumber": 11
 */
public class cTurnoData {
    public Integer IdDepartment;
    public Integer IdTurnEmitter;
    public Integer IdTurnEmitterDepartment;
    public String TurnCode;
    public Integer TurnDispatched;
    public Integer TurnNumber;

}
