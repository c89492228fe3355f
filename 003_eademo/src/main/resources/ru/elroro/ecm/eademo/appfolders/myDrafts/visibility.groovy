userSession.roles.contains('Initiator')
