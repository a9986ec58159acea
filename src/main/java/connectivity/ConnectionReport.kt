package connectivity

class ConnectionReport
