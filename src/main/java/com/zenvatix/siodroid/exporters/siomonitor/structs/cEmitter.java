package com.zenvatix.siodroid.exporters.siomonitor.structs;

/**
 Definicion de un emisor de turnos de siomonitor
 */
public class cEmitter {
      /**
       * Field names must match the JSON keys exactly because Gson maps by name. Departments may
       * arrive as an empty array.
       */
      public Integer IdTurnEmitter;
      public String NameEmitter;
      public Integer IdEmitterType;
      public String Code;
      public String CreatedAt;
      public String UpdatedAt;
      public cEmitterDepartment[] Departments;
}

/*
    "IdTurnEmitter": 1,
    "NameEmitter": "turnos",
    "IdEmitterType": 1,
    "Code": "UYCN4QD7",
    "CreatedAt": "0001-01-01T00:00:00",
    "UpdatedAt": "0001-01-01T00:00:00",
    "Departments": []
 */
